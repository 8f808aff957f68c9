/*
 * Wraps one GeoObjectCollection behind a getter and setter; the field shares its type's name.
 */
package com.beldario.cityguides118.network.address_search;

public class Response {
  private GeoObjectCollection GeoObjectCollection;

  public GeoObjectCollection getGeoObjectCollection() {
    return GeoObjectCollection;
  }

  public void setGeoObjectCollection(GeoObjectCollection geoObjectCollection) {
    GeoObjectCollection = geoObjectCollection;
  }
}
