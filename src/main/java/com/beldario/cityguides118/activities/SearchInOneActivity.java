/*
 * Lets the user type a name and pick a point from the region's markers table, the list updating
 * with each edit. Every change of the text runs search, which refills the found list the
 * SimpleAdapter shows with name and point type, and a tap hands that row to choose. choose returns
 * the point to a waiting caller or opens the map on it, and finishes the screen in both cases.
 */
package com.beldario.cityguides118.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.database.MarkersTable;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.LangHelper;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.map_module.MapHelper;
import com.beldario.cityguides118.map_module.OfflineMapActivity;
import com.beldario.mapbinder.MyPreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Search over the region's points, opened from the main screen's map block and by the route planner.
 * A chosen point is given back to a caller that waits for a result (RESULT_OK with "search_server_id",
 * "latitude", "longitude" and "name"); opened without one, it opens the city map centred on the point.
 */
public class SearchInOneActivity extends AppCompatActivity {
    /**
     * The adapter's backing list: search clears and refills it in place, never replacing it, so
     * the adapter keeps seeing the same list.
     */
    private final List<HashMap<String, String>> found = new ArrayList<>();
    private SimpleAdapter adapter;
    private String appId;
    private String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_in_one);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.map_list_search);
        }
        appId = new Settings().getAppId(this);
        // The language in which each found point's type is labelled.
        lang = new Helper(this).getLang(new LangHelper(new MyPreferencesManager(this)));

        ListView list = (ListView) findViewById(R.id.search_in_one_list);
        // Shows each row's "name" and "type" values, which search puts in the row maps.
        adapter = new SimpleAdapter(this, found, R.layout.search_adapter, new String[]{"name", "type"},
                new int[]{R.id.search_adapter_title, R.id.search_adapter_subtitle});
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(found.get(position));
            }
        });

        ((EditText) findViewById(R.id.search_in_one_query)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is trimmed, so text of only spaces searches nothing and empties the
                // list.
                search(s.toString().trim());
            }
        });
    }

    /**
     * Points whose name holds the query (SQLite LIKE: any case for Latin letters), by name; an
     * empty query finds nothing.
     */
    private void search(String query) {
        found.clear();
        if (!query.isEmpty()) {
            // The table is opened for each search and closed after it.
            MarkersTable markersTable = new MarkersTable(this, new Settings().getDbFileName(this, appId, "SearchInOneActivity"));
            SparseArray<HashMap<String, String>> rows = markersTable.select(
                    new String[]{"server_id", "name", "latitude", "longitude", "id", "map_id"},
                    "name LIKE ?", new String[]{"%" + query + "%"}, null, null, "name", null);
            markersTable.closeDatabase();
            MapHelper mapHelper = new MapHelper();
            // A null result is treated as no rows.
            for (int i = 0; rows != null && i < rows.size(); i++) {
                HashMap<String, String> row = rows.valueAt(i);
                // The type label is added to the row map itself, under the key the adapter shows.
                row.put("type", mapHelper.getPointTypeByServerId(this, row.get("server_id"), lang, appId));
                found.add(row);
            }
        }
        // Called even for an empty query, so the cleared list is redrawn empty.
        adapter.notifyDataSetChanged();
    }

    private void choose(HashMap<String, String> point) {
        double latitude = MapHelper.getLat(point);
        double longitude = MapHelper.getLng(point);
        // getCallingActivity is non-null only when this screen was started for a result.
        if (getCallingActivity() != null) {
            Intent result = new Intent();
            result.putExtra("search_server_id", point.get("server_id"));
            result.putExtra("latitude", latitude);
            result.putExtra("longitude", longitude);
            result.putExtra("name", point.get("name"));
            setResult(RESULT_OK, result);
        } else {
            Intent map = new Intent(this, OfflineMapActivity.class);
            map.putExtra("map_trigger", "online_map");
            map.putExtra("latitude", latitude);
            map.putExtra("longitude", longitude);
            startActivity(map);
        }
        // The screen closes in both cases, after the result is set or the map started.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
