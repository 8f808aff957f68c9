/*
 * Shows a long snackbar asking the user to sign in, with a sign-in action. If the helper reports
 * no internet, the action shows a no-connection snackbar instead. Otherwise it opens
 * SplashActivity, dismisses the prompt and finishes the current activity.
 */
package com.beldario.cityguides118.views;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.activities.SplashActivity;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helpers.NoInternetSnack;

public class SignInSnackBar {
    /**
     * Kept in a field so the action's listener can dismiss it; each call to createAndShowSnack
     * replaces it.
     */
    private Snackbar snackbar;

    public SignInSnackBar() {
    }

    public void createAndShowSnack(final View view, final Helper helper) {
        snackbar = Snackbar.make(view, "Sign in to your account.", Snackbar.LENGTH_LONG)
            .setAction(view.getContext().getString(R.string.sign_in), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!helper.isInternetAvailable()){
                        NoInternetSnack noInternetSnack = new NoInternetSnack(view);
                        noInternetSnack.show();
                    } else {
                        // The view's context must be an Activity, since it is cast to one to
                        // finish it.
                        Intent intent = new Intent(view.getContext(), SplashActivity.class);
                        view.getContext().startActivity(intent);
                        snackbar.dismiss();
                        ((Activity) view.getContext()).finish();
                    }
                }
            });
        snackbar.show();
    }
}
