package com.beldario.cityguides118.helper;

/**
 * A point on the map; the altitude carries the map zoom that shows it.
 */
public class GeoPoint {
    private double latitude;
    private double longitude;
    private int altitude = 0;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }
}
