package com.zenrafen.zim;

import android.util.Log;

/**
 * Logging of the guide reader.
 */
public final class L {
    private static final String TAG = "Zim";

    /**
     * Errors that should not happen; the reader sends no reports anywhere, so they go to the log.
     */
    public static void logRemoteErrorIfProd(Throwable t) {
        Log.e(TAG, t.toString(), t);
    }

    public static void e(Throwable t) {
        Log.e(TAG, t.toString(), t);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    private L() {
    }
}
