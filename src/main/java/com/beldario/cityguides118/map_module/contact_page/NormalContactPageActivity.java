/*
 * Contact pages for map markers, drawn from the map database or the user table depending on the
 * intent fields. getAllMarkers first reads the database's sqlite version into currentVersion. That
 * version decides whether the extended column list is requested, and then one of three queries
 * runs.
 */
package com.beldario.cityguides118.map_module.contact_page;

import android.util.Log;
import android.util.SparseArray;

import com.beldario.cityguides118.database.MarkersTable;
import com.beldario.cityguides118.database.UserTable;
import com.beldario.cityguides118.database.VersionTable;
import com.beldario.cityguides118.helper.Settings;

import java.util.HashMap;

public class NormalContactPageActivity extends ContactPageActivity {

    final String LOG_TAG = "NormalContactPageAct";

    @Override
    protected SparseArray<HashMap<String, String>> getAllMarkers() {

        Settings settings = new Settings();
        String appId = settings.getAppId(this);
        String dbFileName = settings.getDbFileName(this, appId, LOG_TAG);

        MarkersTable markersTable = new MarkersTable(this, dbFileName);
        UserTable userTable = new UserTable(this);

        VersionTable versionsTable = new VersionTable(this, dbFileName);

            // If the version table is missing, currentVersion keeps its previous value, initially
            // 0, and only the basic columns are requested.
            if(versionsTable.isTableExists()) {
                SparseArray<HashMap<String, String>> versionsList = versionsTable.select(
                        new String[]{"sqlite"}
                );

                if (versionsList != null && versionsList.size() != 0) {
                    // The first row's sqlite value is parsed as an int. A non-numeric value
                    // throws.
                    currentVersion = Integer.valueOf(versionsList.get(0).get("sqlite"));
                }
            }

        versionsTable.closeDatabase();

        SparseArray<HashMap<String, String>> markersList;

        String[] columns = {"latitude",
                "longitude",
                "name",
                "icon_url",
                "server_id",
                "more_info_url",
                "favorite",
                "id",
                "map_id",
                "author",
                "gallery_author",
                "gallery",
                "user_point",
                "address",
                "description"};

        // For example, version 2 adds contact, opening-hours and rating columns to the basic 15.
        // Version 1 or 0 keeps the basic list.
        if (currentVersion > 1) {
            columns = new String[]{"latitude",
                    "longitude",
                    "name",
                    "icon_url",
                    "server_id",
                    "more_info_url",
                    "favorite",
                    "id",
                    "map_id",
                    "author",
                    "gallery_author",
                    "gallery",
                    "user_point",
                    "address",
                    "description",
                    "tel_ext",
                    "website",
                    "email",
                    "opening_hours",
                    "descriptionAuthor",
                    "descriptionUrl",
                    "ratingPlus",
                    "ratingMinus"};
        }

        // The user-table and server-id lookups always use the basic list, whatever the version.
        String[] columnsForFavorite = {"latitude",
                "longitude",
                "name",
                "icon_url",
                "server_id",
                "more_info_url",
                "favorite",
                "id",
                "map_id",
                "author",
                "gallery_author",
                "gallery",
                "user_point",
                "address",
                "description"};

        // A non-empty mapId takes precedence, then an itemId other than -1, then serverId. Because
        // a missing "id" extra defaults to 0, no map_id and no id means the user table is queried
        // for id 0.
        if (mapId != null && !mapId.equals("")) {
            // Get marker list from standard map db tables by map id
            markersList = markersTable.select(columns,
                    "map_id=?",
                    new String[]{mapId},
                    null,
                    null,
                    "id",
                    null);
        } else if (itemId != -1) {
            markersList = userTable.select(columnsForFavorite,
                    "id=?",
                    new String[]{String.valueOf(itemId)},
                    null,
                    null,
                    "id",
                    null);
        } else {
            // Get marker list from standard map db tables by server id
            Log.d(LOG_TAG, "server id = " + serverId);
            markersList = markersTable.select(columnsForFavorite,
                    "server_id=?",
                    new String[]{serverId},
                    null,
                    null,
                    "id",
                    null);
        }

        // Both tables are closed whichever one was queried.
        markersTable.closeDatabase();
        userTable.closeDatabase();

        return markersList;
    }

    @Override
    public void setTag() {
        TAG = LOG_TAG;
    }

}
