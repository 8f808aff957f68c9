/*
 * Names the user_points table of the user database and holds its schema. The column list is also
 * the filter DbManager.insert applies, so a field added to CREATE_TABLE must also join
 * allUserColumns before inserts keep it.
 */
package com.beldario.cityguides118.database;

import android.content.Context;

/**
 * The user's favourites and the points made by a long press, in the user database.
 */
public class UserTable extends DbManager {

    static final String TABLE_NAME = "user_points";

    /**
     * insert drops any key not listed here, and drops "id" even though it is listed, so
     * AUTOINCREMENT assigns it.
     */
    public static String[] allUserColumns = {"id", "server_id", "name", "description", "latitude", "longitude",
            "icon_url", "more_info_url", "favorite", "user_point", "map_id", "map_name", "author",
            "gallery_author", "gallery", "address", "country", "city", "app_id", "tel_ext", "website",
            "email", "opening_hours", "descriptionAuthor", "descriptionUrl"};

    /**
     * favorite and user_point default to 0 when an insert omits them.
     */
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, name TEXT, description TEXT, "
            + "latitude REAL, longitude REAL, icon_url TEXT, more_info_url TEXT, favorite INTEGER DEFAULT 0, "
            + "user_point INTEGER DEFAULT 0, map_id TEXT, map_name TEXT, author TEXT, gallery_author TEXT, "
            + "gallery TEXT, address TEXT, country TEXT, city TEXT, app_id TEXT, tel_ext TEXT, website TEXT, "
            + "email TEXT, opening_hours TEXT, descriptionAuthor TEXT, descriptionUrl TEXT)";

    public UserTable(Context context) {
        super(context, null, TABLE_NAME, allUserColumns);
    }

    public void createTableIfNotExists() {
        getDatabase().execSQL(CREATE_TABLE);
    }
}
