/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of Google Maps
 * (play-services-maps is served only for AndroidX): the image a marker is drawn with. It keeps
 * the bitmap it was made from.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
