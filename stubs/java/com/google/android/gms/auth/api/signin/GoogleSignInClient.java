/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient of Google Sign-In (see
 * GoogleSignIn): its sign-in intent opens the device's chooser of Google accounts.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.AccountPicker;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
    }
}
