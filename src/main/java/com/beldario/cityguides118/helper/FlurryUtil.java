package com.beldario.cityguides118.helper;

import android.util.Log;

import java.util.Map;

/**
 * Analytics events and caught errors. The Flurry service is not available here, so both only go
 * to the log.
 */
public class FlurryUtil {
    static final String TAG = "FlurryUtil";

    public static void logEvent(String eventName, Map<String, String> params) {
        Log.i(TAG, eventName + " " + params);
    }

    public static void onError(String errorId, String message, Throwable throwable) {
        Log.e(TAG, errorId + ": " + message, throwable);
    }
}
