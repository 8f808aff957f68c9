package com.beldario.cityguides118.database;

import android.content.Context;

/**
 * The points of the region database (a file the app downloads): one row a point, map_id its category.
 */
public class MarkersTable extends DbManager {

    public MarkersTable(Context context, String dbFileName) {
        super(context, dbFileName, "markers", null);
    }
}
