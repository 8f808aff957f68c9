package com.beldario.cityguides118.helper;

import android.os.Bundle;

import com.beldario.cityguides118.App;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class FirebaseUtil {

    /**
     * Id of the signed-in user, null when nobody is signed in.
     */
    public static String getUserId() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        return user.getUid();
    }

    /**
     * Whether it is collected follows the analytics consent (GDPR.saveIsUseAnalyticsStatus).
     */
    public void logEvent(String event, Bundle params) {
        FirebaseAnalytics.getInstance(App.getContext()).logEvent(event, params);
    }
}
