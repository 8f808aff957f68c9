package com.beldario.cityguides118.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.beldario.cityguides118.App;

/**
 * Opens the store page of another guide app.
 */
public class AllInOne {
    static final String TAG = "AllInOne";

    /**
     * packageName is the guide's app id; source names the screen it was chosen on ("map" or
     * "array"). The store app is tried first, its web page when there is none.
     */
    public static void openInAppStore(String packageName, String source) {
        Log.d(TAG, "open " + packageName + " from " + source);
        Context context = App.getContext();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
