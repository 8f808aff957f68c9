/*
 * Contact pages for the route points of one map. getAllMarkers selects all user columns from
 * RoutePointsTable where map_id equals mapId, then closes the database and returns the rows.
 */
package com.beldario.cityguides118.map_module.contact_page;

import android.util.SparseArray;

import com.beldario.cityguides118.database.RoutePointsTable;

import java.util.HashMap;

public class RouteContactActivity extends ContactPageActivity {
    static final String TAG = "RouteContactActivity";

    @Override
    protected SparseArray<HashMap<String, String>> getAllMarkers() {
        RoutePointsTable routePointsTable = new RoutePointsTable(this);

        SparseArray<HashMap<String, String>> markersList = routePointsTable.select(
                RoutePointsTable.allUserColumns,
                "map_id=?",
                new String[]{mapId});

        routePointsTable.closeDatabase();

        return markersList;
    }

    @Override
    public void setTag() {
        // Sets the inherited TAG to this class's tag.
        super.TAG = RouteContactActivity.TAG;
    }
}
