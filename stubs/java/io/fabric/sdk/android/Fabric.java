/*
 * Stand-in for io.fabric.sdk.android.Fabric of Fabric (an outside crash-report service that can't
 * be had here): it takes the kits and logs them; nothing is sent.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d(TAG, "with " + kit.getIdentifier());
        }
        return new Fabric();
    }
}
