/*
 * Stand-in for com.google.android.gms.maps.model.CameraPosition of Google Maps (play-services-maps
 * is served only for AndroidX): where the camera looks and how far it is zoomed.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}
