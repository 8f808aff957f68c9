/*
 * Contact pages for the user's favourites. getAllMarkers selects from UserTable every row with
 * favorite = 1, ordered by id, and closes the database before returning the list.
 */
package com.beldario.cityguides118.map_module.contact_page;

import android.util.SparseArray;

import com.beldario.cityguides118.database.UserTable;

import java.util.HashMap;

public class FavoriteContactPageActivity extends ContactPageActivity {

    static final String TAG = "FavoriteContactPageActivity";

    @Override
    protected SparseArray<HashMap<String, String>> getAllMarkers() {
        UserTable userTable = new UserTable(this);

        // mapId is ignored here. The inherited id or server_id lookup then picks the starting page
        // among the favourites.
        SparseArray<HashMap<String, String>> markersList = userTable.select(new String[]{"latitude",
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
                        "description"
                },
                "favorite=?",
                new String[]{"1"},
                null,
                null,
                "id",
                null);

        userTable.closeDatabase();

        return markersList;
    }



    @Override
    public void setTag() {
        // Sets the inherited TAG to this class's tag.
        super.TAG = FavoriteContactPageActivity.TAG;
    }

}
