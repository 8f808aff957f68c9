package com.beldario.cityguides118.helpers;

import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Tells the user that the action needs a connection.
 */
public class NoInternetSnack {
    private Snackbar snackbar;

    public NoInternetSnack(View view) {
        snackbar = Snackbar.make(view, "No internet connection.", Snackbar.LENGTH_LONG);
    }

    public void show() {
        snackbar.show();
    }
}
