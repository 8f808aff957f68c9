/*
 * Wraps a context to read the default display's width in pixels and to report whether the active
 * network is a connected Wi-Fi or mobile network.
 */
package com.beldario.cityguides118.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.Display;

public class Utils {
    Context context;

    public Utils(Context context) {
        this.context = context;
    }

    public int getScreenWidth() {
        int width = 0;
        // The context must be an Activity, or this cast throws.
        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        // Display.getSize exists from API 13, and older versions read getWidth instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Point point = new Point();
            display.getSize(point);
            width = point.x;
        } else {
            width = display.getWidth();
        }
        return width;
    }

    public boolean isInternetAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null result means there is no active network. Any network type other than Wi-Fi or
        // mobile also ends in false, even when it is connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                if (info.isConnected()) {
                    return true;
                }
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                if (info.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }
}
