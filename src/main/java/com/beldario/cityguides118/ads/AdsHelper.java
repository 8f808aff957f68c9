package com.beldario.cityguides118.ads;

import android.content.Context;

import com.beldario.cityguides118.helper.AdmobUtil;
import com.beldario.mapbinder.MyPreferencesManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Whether the app shows ads and which banner unit it uses, from what the main json gave
 * (is_show_ads, admob_number_banner) and the premium purchase (offline_map_access).
 */
public class AdsHelper {
    public enum BANNER_AD_TYPE {GALLERY, ROUTE}

    private MyPreferencesManager myPreferencesManager;

    /**
     * Every caller passes false for both flags; nothing in the app tells what they switch, so they
     * change nothing here.
     */
    public AdsHelper(boolean first, boolean second, Context context) {
        myPreferencesManager = new MyPreferencesManager(context);
    }

    /**
     * Ads show when the main json switched them on ("1") and the user has not bought premium.
     */
    public boolean isNeedShowAds(Context context) {
        boolean isShowAds = myPreferencesManager.loadStringPreferences("is_show_ads").equals("1");
        boolean isPremium = myPreferencesManager.loadIntPreferences("offline_map_access") == 1;
        return isShowAds && !isPremium;
    }

    /**
     * Gives the banner its unit; false when the main json gave none. Every banner type uses the one
     * banner unit the main json has.
     */
    public boolean setAdViewId(AdView adView, BANNER_AD_TYPE type) {
        String unitId = myPreferencesManager.loadStringPreferences("admob_number_banner");
        if (unitId.isEmpty()) {
            return false;
        }
        adView.setAdUnitId(unitId);
        return true;
    }

    public static AdRequest getRequest() {
        return AdmobUtil.getRequest();
    }

    /**
     * The ads application id from the main json's admob_id_guide, passed on unchanged.
     */
    public static String getAdmobAppId(String value) {
        return value;
    }
}
