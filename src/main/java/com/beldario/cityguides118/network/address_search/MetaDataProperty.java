/*
 * Holds a single GeocoderResponseMetaData value behind a plain getter and setter with no checks;
 * the field shares its type's name.
 */
package com.beldario.cityguides118.network.address_search;

public class MetaDataProperty {
  private GeocoderResponseMetaData GeocoderResponseMetaData;

  public void setGeocoderResponseMetaData(GeocoderResponseMetaData geocoderResponseMetaData) {
    GeocoderResponseMetaData = geocoderResponseMetaData;
  }

  public GeocoderResponseMetaData getGeocoderResponseMetaData() {
    return GeocoderResponseMetaData;
  }
}
