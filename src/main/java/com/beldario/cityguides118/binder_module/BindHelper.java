/*
 * Switches the app to a chosen region, and offers a related app when a map point falls inside one
 * of the rectangles listed in relations.json. startApp sends an analytics event and resets the
 * stored map position. It records the region as APP_ID and adds it to the set of clicked regions,
 * then opens StartActivity. addMapToContainer reads the relations, clears the given container on
 * the UI thread and adds one view for the first rectangle holding the point. isPointOnMap tests a
 * point against map borders read from preferences and kept in fields.
 */
package com.beldario.cityguides118.binder_module;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.AllInOne;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.interfaces.OnEventSend;
import com.beldario.cityguides118.map_module.SuperMapActivity;
import com.beldario.cityguides118.start.StartActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class BindHelper {
    static final String TAG = "BindHelper";
    Object relationsObject = null;
    /**
     * A value of 0 marks a border as not yet loaded; isPointOnMap reparses only those.
     */
    double leftBorder = 0, bottomBorder = 0, rightBorder = 0, topBorder = 0;

    /**
     * The event label comes from bindType: BinderModule gives "item click", MapBinding gives "map
     * click", and Drawer gives "drawer click". All preferences are written before StartActivity is
     * started.
     */
    public void startApp(OnEventSend flurryAnalitycsEventSender, Activity activity, MyPreferencesManager myPreferencesManager, final String app_id, String name, BindType bindType) {
        String eventType = bindType.equals(BindType.BinderModule) ? "item click"
                : bindType.equals(BindType.MapBinding) ? "map click" : "drawer click";

        // The analytics sender may be null, in which case no event is sent.
        if (flurryAnalitycsEventSender != null) {
            flurryAnalitycsEventSender.sendEvent("region", eventType, "ID = " + app_id);
        }

        // Resets the stored last map position and zoom for the newly chosen region.
        myPreferencesManager.saveFloatPreferences("last_latitude", 0);
        myPreferencesManager.saveFloatPreferences("last_longitude", 0);
        myPreferencesManager.saveIntPreferences("last_zoom", 0);

        Log.d(TAG, "name: " + name + ", id: " + app_id);

        // The key carries the id, so id "42" is stored under "region_bind_activity_name_42". A
        // null name leaves any earlier value in place.
        if (name != null) {
            myPreferencesManager.saveStringPreferences("region_bind_activity_name_" + app_id, name);
        }

        myPreferencesManager.saveStringPreferences("APP_ID", app_id);

        Set<String> ids = myPreferencesManager.loadStringSet("region_click_id");
        // A missing set starts empty, and because it is a Set, a region clicked twice is stored
        // once.
        if (ids == null) ids = new HashSet<>();
        ids.add(app_id);
        myPreferencesManager.saveStringSet("region_click_id", ids);

        Intent intent = new Intent(activity, StartActivity.class);
        activity.startActivity(intent);
    }

    /**
     * This may be called from any thread because all view work goes through runOnUiThread. Both
     * runnables are queued in order, so the old views are removed before the new one is added.
     */
    public void addMapToContainer(OnEventSend onEventSendInterface, final SuperMapActivity superMapActivity, final ViewGroup relationsList, double lat, double lng, final MyPreferencesManager myPreferencesManager) {
        Log.d(TAG, "start add");

        final Object relationsArray = getRelationsArray(superMapActivity);
        // If the file is missing or can't be parsed, the container and its current views are left
        // as they are.
        if (relationsArray == null) return;
        //delete previous views
        superMapActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                superMapActivity.closeNativeAd();
                relationsList.removeAllViews();
            }
        });

        //create views if needed
        for (int i = 0; i < ((JSONArray) relationsArray).size(); i++) {
            JSONObject value = (JSONObject) ((JSONArray) relationsArray).get(i);
            if (value == null) continue;
            Object coordinate_1Object = value.get("coordinate_1");
            Object coordinate_2Object = value.get("coordinate_2");
            Object coordinate_3Object = value.get("coordinate_3");
            Object coordinate_4Object = value.get("coordinate_4");
            // Entries missing any of the four coordinates are skipped. A non-numeric value makes
            // Double.valueOf throw NumberFormatException.
            if (coordinate_1Object == null || coordinate_2Object == null || coordinate_3Object == null || coordinate_4Object == null) continue;
            double coordinate_1 = Double.valueOf(coordinate_1Object.toString());
            double coordinate_2 = Double.valueOf(coordinate_2Object.toString());
            double coordinate_3 = Double.valueOf(coordinate_3Object.toString());
            double coordinate_4 = Double.valueOf(coordinate_4Object.toString());
            // coordinate_1 and coordinate_3 bound the longitude and coordinate_2 and coordinate_4
            // bound the latitude, with strict inequalities. For example, bounds 10/50/12/52
            // contain the point lat 51, lng 11, but not lng 10.
            if (!(coordinate_1 < lng && coordinate_3 > lng && coordinate_2 < lat && coordinate_4 > lat)) continue;

            //create view
            final JSONObject finalValue = value;
            // The matched entry is captured as finalValue so the runnable can read it later on the
            // UI thread.
            superMapActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View relationView = superMapActivity.getLayoutInflater().inflate(R.layout.offline_map_relation, null);

                    TextView name = (TextView) relationView.findViewById(R.id.offline_map_relation_name);

                    Object nameObject = finalValue.get("name");
                    // A missing name or id returns before addView, so nothing is shown for this
                    // match. The loop has already stopped, so no later relation is tried instead.
                    if (nameObject == null) return;
                    name.setText(nameObject.toString());

                    Object appIdObject = finalValue.get("id");
                    if (appIdObject == null) return;
                    final String appId = appIdObject.toString();

                    final Button back = (Button) relationView.findViewById(R.id.offline_map_relations_btn_back);
                    // close view on btn click
                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            superMapActivity.refreshAllPossibleFragments(true, true, true);
                        }
                    });

                    //open in app store
                    final Button btnOk = (Button) relationView.findViewById(R.id.offline_map_relation_button);
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tap opens the store entry for the relation's id, passing "map".
                            AllInOne.openInAppStore(appId, "map");
                        }
                    });

                    relationsList.addView(relationView);
                }
            });
            // At most one relation view is added per call: the first matching entry in file order.
            break;
        }

        Log.d(TAG, "end add");
    }

    /**
     * Returns relationsObject if it is set. Otherwise it reads and parses relations.json from the
     * files directory, which BinderService writes, and returns null if reading or parsing fails.
     */
    private Object getRelationsArray(Activity activity) {
        if (relationsObject != null) return relationsObject;

        String path = activity.getFilesDir().getAbsolutePath() + "/relations.json";
        String resultJSONString;
        try {
            resultJSONString = FileUtils.readFileToString(new File(path));
        } catch (IOException e) {
            Log.d(TAG, "File read failed: " + e.toString());
            return null;
        }

        JSONParser jsonParser = new JSONParser();
        Object relationsObject;
        try {
            relationsObject = jsonParser.parse(resultJSONString);
            return relationsObject;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Each border is parsed only while its field is still 0, so a loaded border is kept for the
     * life of this instance. A border that is unset or unparsable is retried on every call. With
     * all borders at 0 the test can never pass, because 0 < lng < 0 is impossible.
     */
    public boolean isPointOnMap(double latitude, double longitude, MyPreferencesManager myPreferencesManager) {
        String bl = myPreferencesManager.loadStringPreferences("map_border_left");
        String bb = myPreferencesManager.loadStringPreferences("map_border_bottom");
        String br = myPreferencesManager.loadStringPreferences("map_border_right");
        String bt = myPreferencesManager.loadStringPreferences("map_border_top");

        if (leftBorder == 0 && bl != null && !bl.equals("")) {
            try {
                leftBorder = Double.parseDouble(bl);
            } catch (NumberFormatException e) {
                leftBorder = 0d;
            }
        }
        if (bottomBorder == 0 && bb != null && !bb.equals("")) {
            try {
                bottomBorder = Double.parseDouble(bb);
            } catch (NumberFormatException e) {
                bottomBorder = 0d;
            }
        }
        if (rightBorder == 0 && br != null && !br.equals("")) {
            try {
                rightBorder = Double.parseDouble(br);
            } catch (NumberFormatException e) {
                rightBorder = 0d;
            }
        }
        if (topBorder == 0 && bt != null && !bt.equals("")) {
            try {
                topBorder = Double.parseDouble(bt);
            } catch (NumberFormatException e) {
                topBorder = 0d;
            }
        }

        // Strict bounds: with left 10, right 12, bottom 50 and top 52, the point (51, 11) is on
        // the map, while (51, 12) is not.
        return leftBorder < longitude && longitude < rightBorder && latitude > bottomBorder && latitude < topBorder;
    }

    public enum BindType {
        BinderModule,
        MapBinding,
        Drawer
    }
}
