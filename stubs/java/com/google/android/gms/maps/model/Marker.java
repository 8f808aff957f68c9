/*
 * Stand-in for com.google.android.gms.maps.model.Marker of Google Maps (play-services-maps is
 * served only for AndroidX). A marker of one GoogleMap: it keeps its position, icon, anchor and
 * visibility; nothing is drawn. performClick and performInfoWindowClick fire the events a tap
 * on the marker or on its info window would (for tests).
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final String id;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private boolean visible;

    public Marker(GoogleMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        visible = options.visible;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        position = latlng;
    }

    public void setIcon(BitmapDescriptor iconDescriptor) {
        icon = iconDescriptor;
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible && isInfoWindowShown()) {
            map.showInfoWindow(null);
        }
    }

    public void remove() {
        map.getMarkers().remove(this);
        if (isInfoWindowShown()) {
            map.showInfoWindow(null);
        }
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }

    /** A tap on this marker. */
    public void performClick() {
        map.performMarkerClick(this);
    }

    /** A tap on this marker's info window, when it is shown. */
    public void performInfoWindowClick() {
        map.performInfoWindowClick(this);
    }
}
