package com.beldario.cityguides118.helper;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class AdmobUtil {

    /**
     * An ad request that asks for non-personalised ads unless the user allowed tailored ones.
     */
    public static AdRequest getRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!Prefs.isTailorAds()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }
}
