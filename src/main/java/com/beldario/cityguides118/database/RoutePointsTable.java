package com.beldario.cityguides118.database;

import android.content.Context;

/**
 * The points of the day routes, in the user database: map_id and route_id hold the route's id,
 * my_order the place in the route, distance the leg to the next point; the rest is copied from a
 * marker or a user point.
 */
public class RoutePointsTable extends DbManager {

    static final String TABLE_NAME = "route_points";

    public static String[] allUserColumns = {"id", "map_id", "route_id", "my_order", "distance", "server_id",
            "name", "latitude", "longitude", "icon_url", "more_info_url", "favorite", "map_name", "author",
            "gallery_author", "gallery", "user_point", "address", "description", "tel_ext", "website", "email",
            "opening_hours", "descriptionAuthor", "descriptionUrl", "ratingPlus", "ratingMinus"};

    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, map_id TEXT, route_id TEXT, my_order INTEGER DEFAULT 0, "
            + "distance REAL, server_id TEXT, name TEXT, latitude REAL, longitude REAL, icon_url TEXT, "
            + "more_info_url TEXT, favorite INTEGER DEFAULT 0, map_name TEXT, author TEXT, gallery_author TEXT, "
            + "gallery TEXT, user_point INTEGER DEFAULT 0, address TEXT, description TEXT, tel_ext TEXT, "
            + "website TEXT, email TEXT, opening_hours TEXT, descriptionAuthor TEXT, descriptionUrl TEXT, "
            + "ratingPlus TEXT, ratingMinus TEXT)";

    public RoutePointsTable(Context context) {
        super(context, null, TABLE_NAME, allUserColumns);
    }

    public void createTableIfNotExists() {
        getDatabase().execSQL(CREATE_TABLE);
    }
}
