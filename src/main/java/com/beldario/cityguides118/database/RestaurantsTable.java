/*
 * Points DbManager at the restaurants table of a given region file, passing its column list so
 * insert keeps only these keys.
 */
package com.beldario.cityguides118.database;

import android.content.Context;

/**
 * The restaurants of the region database.
 */
public class RestaurantsTable extends DbManager {

    public static String[] columns = {"id", "server_id", "name", "latitude", "longitude", "formattedAddress",
            "phone", "site", "menu", "price", "ratingPlus", "recommended"};

    public RestaurantsTable(Context context, String dbFileName) {
        super(context, dbFileName, "restaurants", columns);
    }
}
