package com.beldario.cityguides118.helper;

import android.content.Context;

import com.beldario.cityguides118.App;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

public class GDPR {

    /**
     * Applies the analytics consent (Prefs.isCanSendAnalytics) after it changed: analytics
     * collection on or off, and crash reports started only with consent.
     */
    public static void saveIsUseAnalyticsStatus() {
        Context context = App.getContext();
        boolean isUseAnalytics = Prefs.isCanSendAnalytics();
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(isUseAnalytics);
        if (isUseAnalytics) {
            Fabric.with(context, new Crashlytics());
        }
    }
}
