package com.beldario.cityguides118.helper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.beldario.cityguides118.App;

import java.util.UUID;

/**
 * Static access to the default preferences, the same file MyPreferencesManager uses, so keys such
 * as map_border_* and offline_map_access written there are read here.
 */
public class Prefs {
    private static final String TAILOR_ADS = "tailor_ads";
    private static final String ANALYTICS_CONSENT = "analytics_consent_status";
    private static final String PREMIUM = "offline_map_access";
    private static final String PAID_APP_STATUS = "paid_app_status";
    private static final String UUID_KEY = "install_uuid";
    private static final String PRICE = "price";
    private static final String MAP_DATE_SERVER = "map_date_server_";
    // cleared by the region picker (RegionHelperActivity.ZIM_CHECKED) when a region is removed
    private static final String ZIM_CHECKED = "zim_langs_array_checked_";

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    /**
     * Personalised ads only after the consent step allowed them.
     */
    public static boolean isTailorAds() {
        return getPrefs().getBoolean(TAILOR_ADS, false);
    }

    public static void setTailorAds(boolean tailorAds) {
        getPrefs().edit().putBoolean(TAILOR_ADS, tailorAds).commit();
    }

    /**
     * 1 = the user allowed analytics, 2 = refused, 0 = never asked.
     */
    public static void setAnalyticsConsentStatus(int status) {
        getPrefs().edit().putInt(ANALYTICS_CONSENT, status).commit();
    }

    /**
     * The user's own answer decides; until asked, the ads consent of the splash stands for it.
     */
    public static boolean isCanSendAnalytics() {
        int status = getPrefs().getInt(ANALYTICS_CONSENT, 0);
        if (status == 0) {
            return isTailorAds();
        }
        return status == 1;
    }

    public static void setUserAsPremium() {
        getPrefs().edit().putInt(PREMIUM, 1).commit();
    }

    public static void setUserAsNotPremium() {
        getPrefs().edit().putInt(PREMIUM, 0).commit();
    }

    /**
     * AccessHelper.FREE (0) or AccessHelper.PAID (1), from the main json's is_guide_paid.
     */
    public static int getPaidAppStatus() {
        return getPrefs().getInt(PAID_APP_STATUS, 0);
    }

    public static void setPaidAppStatus(int status) {
        getPrefs().edit().putInt(PAID_APP_STATUS, status).commit();
    }

    /**
     * Id of this installation for the install and purchase reports, made on the first call.
     */
    public static String getUUID() {
        String uuid = getPrefs().getString(UUID_KEY, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            getPrefs().edit().putString(UUID_KEY, uuid).commit();
        }
        return uuid;
    }

    public static String getPrice() {
        return getPrefs().getString(PRICE, "");
    }

    /**
     * Build time (seconds) of the region's offline map on the server.
     */
    public static String getMapDateFromServer(String appId) {
        return getPrefs().getString(MAP_DATE_SERVER + appId, "");
    }

    public static void setMapDateFromServer(String appId, String seconds) {
        getPrefs().edit().putString(MAP_DATE_SERVER + appId, seconds).commit();
    }

    /**
     * The guide (zim) languages of the region with their checksums, as the main json gives them.
     */
    public static void setZimsMd5ToCheck(String langs, String appId) {
        getPrefs().edit().putString(ZIM_CHECKED + appId, langs).commit();
    }

    public static String getLeftBorder() {
        return getPrefs().getString("map_border_left", "");
    }

    public static String getBottomBorder() {
        return getPrefs().getString("map_border_bottom", "");
    }

    public static String getRightBorder() {
        return getPrefs().getString("map_border_right", "");
    }

    public static String getTopBorder() {
        return getPrefs().getString("map_border_top", "");
    }
}
