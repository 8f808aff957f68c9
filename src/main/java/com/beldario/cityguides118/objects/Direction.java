/*
 * Carries a route end's name and coordinates; Serializable so it can travel as an intent extra,
 * and a fresh instance means the point 0,0 with an empty name until the setters run.
 */
package com.beldario.cityguides118.objects;

import java.io.Serializable;

/**
 * One end of a route for the directions screen, passed in an intent.
 */
public class Direction implements Serializable {
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String name = "";

    public Direction() {

    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
