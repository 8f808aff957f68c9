package com.beldario.cityguides118.map_module;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.model.IMapViewPosition;

/**
 * Offline map layer that draws the bitmap at the user's position while location updates are on.
 * It can centre the map on the first fix, or on every fix when snapping is enabled. The caller
 * holds the location permission before enabling it.
 */
public class MyLocationOverlay extends Layer implements LocationListener {
    private final LocationManager locationManager;
    private final IMapViewPosition mapViewPosition;
    private final Marker marker;
    private boolean snapToLocationEnabled;
    private boolean centerAtNextFix;

    public MyLocationOverlay(Context context, IMapViewPosition mapViewPosition, Bitmap bitmap) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.mapViewPosition = mapViewPosition;
        this.marker = new Marker(null, bitmap, 0, 0);
    }

    public void setSnapToLocationEnabled(boolean snapToLocationEnabled) {
        this.snapToLocationEnabled = snapToLocationEnabled;
    }

    public synchronized void enableMyLocation(boolean centerAtFirstFix) {
        centerAtNextFix = centerAtFirstFix;
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 1000, 0, this);
        }
    }

    public synchronized void disableMyLocation() {
        locationManager.removeUpdates(this);
    }

    @Override
    public synchronized void setDisplayModel(DisplayModel displayModel) {
        super.setDisplayModel(displayModel);
        marker.setDisplayModel(displayModel);
    }

    @Override
    public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
        marker.draw(boundingBox, zoomLevel, canvas, topLeftPoint);
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        LatLong latLong = new LatLong(location.getLatitude(), location.getLongitude());
        marker.setLatLong(latLong);
        if (centerAtNextFix || snapToLocationEnabled) {
            centerAtNextFix = false;
            mapViewPosition.setCenter(latLong);
        }
        requestRedraw();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
