/*
 * Stand-in for com.google.android.gms.maps.MapsInitializer of Google Maps (play-services-maps is
 * served only for AndroidX). The stand-in map needs no set-up, so it is always ready.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
