package com.beldario.cityguides118.helpers;

import android.content.Context;
import android.util.SparseArray;

import com.beldario.cityguides118.database.MapList;
import com.beldario.cityguides118.database.MarkersTable;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.objects.AttrCat;
import com.beldario.cityguides118.objects.Attraction;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Attractions of the region database for the main screen: its points (markers), grouped into
 * categories by their map's type_id in the map list; the region's file is the one of appId.
 */
public class MarkersHelper {

    static final String TAG = "MarkersHelper";

    private Context context;

    public MarkersHelper(Context context) {
        this.context = context;
    }

    /**
     * One category for each type_id of the map list, named by its type_name.
     */
    public ArrayList<AttrCat> getAttrCats(String cityId, String appId) {
        ArrayList<AttrCat> attrCats = new ArrayList<>();
        MapList mapList = new MapList(context, new Settings().getDbFileName(context, appId, TAG));
        SparseArray<HashMap<String, String>> types = mapList.select(new String[]{"type_id", "type_name"},
                "type_id IS NOT NULL", null, "type_id", null, "type_id", null);
        mapList.closeDatabase();
        for (int i = 0; i < types.size(); i++) {
            attrCats.add(new AttrCat(types.get(i).get("type_id"), types.get(i).get("type_name")));
        }
        return attrCats;
    }

    /**
     * The map ids (server categories of the points) that make up the category catId.
     */
    public String[] getCatServerIds(String catId, String appId, String cityId) {
        MapList mapList = new MapList(context, new Settings().getDbFileName(context, appId, TAG));
        SparseArray<HashMap<String, String>> maps = mapList.select(new String[]{"map_id"}, "type_id=?", new String[]{catId});
        mapList.closeDatabase();
        String[] mapIds = new String[maps.size()];
        for (int i = 0; i < maps.size(); i++) {
            mapIds[i] = maps.get(i).get("map_id");
        }
        return mapIds;
    }

    /**
     * The points whose map_id is one of catServerIds, or every point when it is null.
     */
    public ArrayList<Attraction> getAttractions(String appId, String cityId, String[] catServerIds) {
        String selection = null;
        if (catServerIds != null) {
            StringBuilder marks = new StringBuilder();
            for (int i = 0; i < catServerIds.length; i++) {
                marks.append(i == 0 ? "?" : ",?");
            }
            selection = "map_id IN (" + marks + ")";
        }
        MarkersTable markersTable = new MarkersTable(context, new Settings().getDbFileName(context, appId, TAG));
        SparseArray<HashMap<String, String>> markers = markersTable.select(null, selection, catServerIds, null, null, "id", null);
        markersTable.closeDatabase();
        ArrayList<Attraction> attractions = new ArrayList<>();
        for (int i = 0; i < markers.size(); i++) {
            attractions.add(new Attraction(markers.get(i)));
        }
        return attractions;
    }
}
