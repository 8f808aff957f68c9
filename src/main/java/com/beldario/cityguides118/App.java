package com.beldario.cityguides118;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for the static helpers (Prefs, GDPR, FirebaseUtil), which
 * are called with no Context of their own.
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
