package com.beldario.cityguides118.map_module.search;

/**
 * One geocoder result: the address text and its point.
 */
public class AddressItem {
    private String address;
    private double latitude;
    private double longitude;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
