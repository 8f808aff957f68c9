/*
 * Converts a JSON geocoder response string into AddressItem objects by walking response,
 * GeoObjectCollection and featureMember, taking each GeoObject's metadata text as the address and
 * its Point pos as coordinates. Null, empty or unparseable input yields null, and a response
 * missing any level of that nesting yields an empty list. Items whose coordinates fall outside the
 * map bounds are skipped, while items with no Point or no pos keep only their address.
 */
package com.beldario.cityguides118.network.address_search;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.beldario.cityguides118.map_module.MapHelper;
import com.beldario.cityguides118.map_module.search.AddressItem;

import java.util.ArrayList;

public class YandexResultParser {

  private static final String LOG_TAG = "YandexResultParser";

  public ArrayList<AddressItem> parseYandexAddress(final String s) {
    if (s == null || s.equals("")) {
      return null;
    }

    ArrayList<AddressItem> addressItems = new ArrayList<>();

    JsonParser parser = new JsonParser();
    JsonElement element;
    try {
      element = parser.parse(s);
    } catch (JsonSyntaxException e) {
      return null;
    }
    JsonObject json = element.getAsJsonObject();
    if (json == null) {
      return addressItems;
    }
    Log.d(LOG_TAG, "json= " + json);
    JsonObject response = json.getAsJsonObject("response");
    if (response == null) {
      return addressItems;
    }
    JsonObject geoObjectCollection = response.getAsJsonObject("GeoObjectCollection");
    if (geoObjectCollection == null) {
      return addressItems;
    }
    JsonArray featureMember = geoObjectCollection.getAsJsonArray("featureMember");
    if (featureMember == null) {
      return addressItems;
    }
    addressItems = new ArrayList<>();
    for (int i = 0; i < featureMember.size(); i++) {
      JsonObject object = featureMember.get(i).getAsJsonObject();
      if (object == null) {
        continue;
      }
      JsonObject geoObject = object.getAsJsonObject("GeoObject");
      if (geoObject == null) {
        continue;
      }

      AddressItem addressItem = new AddressItem();

      JsonObject metaDataProperty = geoObject.getAsJsonObject("metaDataProperty");
      if (metaDataProperty != null) {
        JsonObject geocoderMetaData = metaDataProperty.getAsJsonObject("GeocoderMetaData");
        // Without a text entry no address is set on the item here, but it is still added.
        if (geocoderMetaData != null && geocoderMetaData.has("text")) {
          addressItem.setAddress(geocoderMetaData.get("text").getAsString());
        }
      }

      JsonObject point = geoObject.getAsJsonObject("Point");
      if (point != null) {
        String pos = point.has("pos") ? point.get("pos").getAsString() : null;
        if (pos != null) {
          // "pos" holds longitude and latitude separated by a space
          String longitudeString = "";
          String latitudeString = "";
          boolean findSpace = false;
          // Characters before the first space form the longitude and every non-space character
          // after it forms the latitude, so further spaces are dropped; for example "37.6 55.7"
          // gives longitude 37.6 and latitude 55.7.
          for (int j = 0; j < pos.length(); j++) {
            char symbol = pos.charAt(j);
            if (symbol == ' ') {
              findSpace = true;
              continue;
            }
            if (!findSpace) {
              longitudeString += symbol;
            } else {
              latitudeString += symbol;
            }
          }
          Log.d(LOG_TAG, "longitudeString= " + longitudeString);
          Log.d(LOG_TAG, "latitudeString= " + latitudeString);
          // A part that fails to parse is left at 0, and the resulting point is still checked
          // against the map bounds.
          double latitude = 0, longitude = 0;
          try {
            latitude = Double.parseDouble(latitudeString);
          } catch (NumberFormatException e) {
          }
          try {
            longitude = Double.parseDouble(longitudeString);
          } catch (NumberFormatException e) {
          }
          // A point outside the map skips the add, dropping the whole item, address included.
          if (!MapHelper.isPointInMap(latitude, longitude)) {
            continue;
          }
          addressItem.setLatitude(latitude);
          addressItem.setLongitude(longitude);
        }
      }
      addressItems.add(addressItem);
    }
    return addressItems;
  }
}
