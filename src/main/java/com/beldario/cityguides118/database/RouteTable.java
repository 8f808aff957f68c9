/*
 * Names the routes table of the user database; DbManager runs CREATE_TABLE itself when that
 * database is first created.
 */
package com.beldario.cityguides118.database;

import android.content.Context;

/**
 * The user's day routes ("Day 1", "Day 2"...), in the user database.
 */
public class RouteTable extends DbManager {

    static final String TABLE_NAME = "routes";

    static final String[] columns = {"id", "name", "type", "app_id"};

    /**
     * IF NOT EXISTS lets createTableIfNotExists run again without error on an existing table.
     */
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type TEXT, app_id TEXT)";

    public RouteTable(Context context) {
        super(context, null, TABLE_NAME, columns);
    }

    public void createTableIfNotExists() {
        getDatabase().execSQL(CREATE_TABLE);
    }
}
