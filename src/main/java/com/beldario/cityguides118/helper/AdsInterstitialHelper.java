/*
 * Decides, each time a screen opens, whether to show a full-screen ad. If so, it builds a new
 * interstitial, loads it and shows it once it arrives. The activity and preferences given at
 * construction are the only state it holds.
 */
package com.beldario.cityguides118.helper;

import android.app.Activity;

import com.beldario.cityguides118.ads.AdsHelper;
import com.beldario.mapbinder.MyPreferencesManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * A full-screen ad on opening a screen, on the interstitial unit the main json gave
 * (admob_number), when ads are on and the device is online.
 */
public class AdsInterstitialHelper {
    private Activity activity;
    private MyPreferencesManager myPreferencesManager;

    public AdsInterstitialHelper(Activity activity, MyPreferencesManager myPreferencesManager) {
        this.activity = activity;
        this.myPreferencesManager = myPreferencesManager;
    }

    public void checkAdAndShow(boolean isInternetAvailable) {
        String unitId = myPreferencesManager.loadStringPreferences("admob_number");
        // Any one of three checks ends the call before an ad is built: no connection, an empty
        // saved unit id, or AdsHelper saying no ads are needed.
        if (!isInternetAvailable || unitId.isEmpty() || !new AdsHelper(false, false, activity).isNeedShowAds(activity)) {
            return;
        }
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(unitId);
        // Showing waits for onAdLoaded, so a load that fails shows nothing and is not retried.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(AdmobUtil.getRequest());
    }
}
