/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate of Google Maps (play-services-maps is
 * served only for AndroidX): a camera move, made by CameraUpdateFactory and applied by GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final float zoomBy;

    CameraUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    /** The camera after this move from the given one; a null target or NaN zoom keeps the old. */
    CameraPosition apply(CameraPosition from) {
        LatLng newTarget = target != null ? target : from.target;
        float newZoom = (Float.isNaN(zoom) ? from.zoom : zoom) + zoomBy;
        return CameraPosition.fromLatLngZoom(newTarget, newZoom);
    }
}
