/*
 * Turns a JSON geocoding response string into a list of AddressItem objects, reading only the
 * first entry of resourceSets and each object in its resources array. Null or empty input and
 * unparseable JSON give null, while a response without the expected nesting gives an empty list,
 * so callers can tell a failed parse from no results.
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

public final class BingResultParser {

  final String LOG_TAG = "BingRequestListener";

  public ArrayList<AddressItem> parseBingAddress(final String s) {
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
    JsonArray resourceSets = json.getAsJsonArray("resourceSets");
    if (resourceSets == null || resourceSets.size() <= 0) {
      return addressItems;
    }
    // Only the first resource set is read; any further sets are ignored.
    JsonObject resourceSet = resourceSets.get(0).getAsJsonObject();
    if (resourceSet == null) {
      return addressItems;
    }
    JsonArray resources = resourceSet.getAsJsonArray("resources");
    if (resources == null || resources.size() <= 0) {
      return addressItems;
    }
    addressItems = new ArrayList<>();
    for (int i = 0; i < resources.size(); i++) {
      AddressItem addressItem = new AddressItem();
      JsonObject resource = resources.get(i).getAsJsonObject();
      addressItem.setAddress(resource.get("name").getAsString());
      JsonObject point = resource.getAsJsonObject("point");
      if (point != null) {
        JsonArray coordinates = point.getAsJsonArray("coordinates");
        if (coordinates != null && coordinates.size() > 1) {
          // Index 0 is read as latitude and index 1 as longitude. An item whose point falls
          // outside the map bounds is dropped entirely, while one with no point or fewer than two
          // coordinates is kept with only its address set.
          double latitude = coordinates.get(0).getAsDouble();
          double longitude = coordinates.get(1).getAsDouble();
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
