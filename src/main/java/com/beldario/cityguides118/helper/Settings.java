package com.beldario.cityguides118.helper;

import android.content.Context;
import android.util.Log;

import com.beldario.mapbinder.MyPreferencesManager;

/**
 * The current region (app id) and where its files are: the region picker writes APP_ID, and the
 * main database of a region is downloaded into the external files folder.
 */
public class Settings {
    static final String LOG_TAG = "Settings";
    static final String DEFAULT_APP_ID = "118";

    public String getAppId(Context context) {
        String appId = new MyPreferencesManager(context).loadStringPreferences("APP_ID");
        if (appId.isEmpty()) {
            appId = DEFAULT_APP_ID;
        }
        return appId;
    }

    /**
     * Absolute path of the main database of appId, the file StartActivity downloads and
     * CopyDatabaseService checks: getExternalFilesDir("") + "/" + its name.
     */
    public String getDbFileName(Context context, String appId, String tag) {
        String path = context.getExternalFilesDir("") + "/" + getDbName(appId);
        Log.d(LOG_TAG, tag + " db: " + path);
        return path;
    }

    /**
     * Bare file name of the current region's main database.
     */
    public String getDbFileNameIfDbNotExisting(Context context) {
        return getDbName(getAppId(context));
    }

    private String getDbName(String appId) {
        return "main_" + appId + ".sqlite";
    }

    /**
     * Main json of the region on the content server; time only keeps caches from answering.
     */
    public static String getCenterMenuUrl(String appId, String time) {
        return "http://mt.cityguide.example/api/mainjson/appId/" + appId + "/time/" + time;
    }
}
