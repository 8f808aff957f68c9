package com.beldario.cityguides118.map_module;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

/**
 * The user's position from the device's location providers: updates start when it is made, each
 * new fix goes to onLocationAvailable, and getLocation gives the newest fix or, before the first
 * one, the last one a provider knows. Without the location permission there is no position.
 */
public abstract class MyLocationManager implements LocationListener {
    private Context context;
    private LocationManager locationManager;
    private Location location;

    public MyLocationManager(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        startPeriodicUpdates();
    }

    public abstract void onLocationAvailable(Location location);

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public Location getLocation() {
        if (location == null && hasPermission()) {
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        }
        return location;
    }

    /**
     * Asks every enabled provider for a fix at most every 10 s or 10 m.
     */
    public void startPeriodicUpdates() {
        if (hasPermission()) {
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 10000, 10, this);
            }
        }
    }

    public void stopPeriodicUpdates() {
        locationManager.removeUpdates(this);
    }

    public void disconnectClient() {
        stopPeriodicUpdates();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        onLocationAvailable(location);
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
