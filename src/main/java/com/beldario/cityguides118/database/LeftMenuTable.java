package com.beldario.cityguides118.database;

import android.content.Context;

/**
 * The rows of the app's menu in the region database: item_type (the screen), item_name, item_url.
 */
public class LeftMenuTable extends DbManager {

    public LeftMenuTable(Context context, String dbFileName) {
        super(context, dbFileName, "left_menu", null);
    }
}
