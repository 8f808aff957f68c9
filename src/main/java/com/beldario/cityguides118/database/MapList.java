package com.beldario.cityguides118.database;

import android.content.Context;

/**
 * The point categories of the region database, map_name_<lang> their names in each language.
 */
public class MapList extends DbManager {

    public MapList(Context context, String dbFileName) {
        super(context, dbFileName, "map_list", null);
    }
}
