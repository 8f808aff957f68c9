/*
 * Stand-in for com.google.android.gms.maps.Projection of Google Maps (play-services-maps is
 * served only for AndroidX). The visible region is worked out from the camera and the size of
 * the map's view in the Web Mercator projection the map uses: at zoom z the world is
 * 256 * 2^z density-independent pixels wide.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public VisibleRegion getVisibleRegion() {
        double world = 256 * Math.pow(2, camera.zoom) * density;
        double centerX = (camera.target.longitude + 180) / 360 * world;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double centerY = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        double west = (centerX - width / 2.0) / world * 360 - 180;
        double east = (centerX + width / 2.0) / world * 360 - 180;
        if (width >= world) {
            west = -180;
            east = Math.nextDown(180.0);
        }
        double north = latitudeAt(centerY - height / 2.0, world);
        double south = latitudeAt(centerY + height / 2.0, world);
        LatLng nearLeft = new LatLng(south, west);
        LatLng nearRight = new LatLng(south, east);
        LatLng farLeft = new LatLng(north, west);
        LatLng farRight = new LatLng(north, east);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    private static double latitudeAt(double y, double world) {
        double clamped = Math.max(0, Math.min(world, y));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clamped / world))));
    }
}
