/*
 * Single callback asking the host to show a no-sign-in snackbar.
 */
package com.beldario.cityguides118.interfaces;

public interface OnNoSignIn {
    void showNoEnterSnackBar();
}
