/*
 * Shows related apps as an expandable list of countries and their cities, fetched from a relations
 * API in one of a few supported languages. A tap on a city opens its store page. onCreate shows
 * the progress bar and enqueues the request. The OkHttp callback moves to the UI thread, hides the
 * bar and passes the body to parseJson, which builds the lists and the adapter and installs the
 * click listeners. The home button closes the screen.
 */
package com.beldario.cityguides118.binder_module;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.AllInOne;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBindActivity extends AppCompatActivity {
    static final String TAG = "NewBindActivity";
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    /**
     * One map per country under "groupName"; index i lines up with citiesGroups.get(i).
     */
    ArrayList<Map<String, String>> countryNames;
    ArrayList<Map<String, String>> citiesGroup;
    /**
     * One list per country, each holding maps with "cityName" and "appId".
     */
    ArrayList<ArrayList<Map<String, String>>> citiesGroups;
    ExpandableListView elvMain;
    ProgressBar pb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_binder);

        pb = (ProgressBar) findViewById(R.id.new_binder_progress);

        // downloadJSON only enqueues the call, so this catch covers errors while building the
        // request. Network errors arrive through onFailure.
        try {
            downloadJSON();
        } catch (Exception e) {
            Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show();
        }

        ActionBar actionBar = getSupportActionBar();
        // The action bar calls run only on API level 11 or higher.
        if (actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.travel_guide));
        }
    }

    /**
     * The input must be an array of objects, each with "c_n" and a "c_a" array of objects with "n"
     * and "p". For example, [{"c_n":"Italy","c_a":[{"n":"Rome","p":"123"}]}] gives the group
     * "Italy" with the child Rome and appId "123". A missing key throws JSONException, and a null
     * input returns with the list left empty.
     */
    public void parseJson(String json) throws JSONException {
        if (json == null) return;
        JSONArray jsonArray = new JSONArray(json);

        // Both lists are rebuilt on every call, replacing the earlier result.
        countryNames = new ArrayList<>();
        citiesGroups = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = (JSONObject) jsonArray.get(i);
            Map<String, String> map = new HashMap<>();
            map.put("groupName", jsonObj.get("c_n").toString());
            countryNames.add(map);

            JSONArray cities = (JSONArray) jsonObj.get("c_a");

            // Each country gets its own list; after the loop this field holds the last country's
            // cities.
            citiesGroup = new ArrayList<>();

            for (int j = 0; j < cities.length(); j++) {
                JSONObject city = (JSONObject) cities.get(j);
                Map<String, String> cityItem = new HashMap<>();
                cityItem.put("cityName", city.get("n").toString());
                cityItem.put("appId", city.get("p").toString());
                citiesGroup.add(cityItem);
            }
            citiesGroups.add(citiesGroup);
        }

        NewBindAdapter newBindAdapter = new NewBindAdapter(this, countryNames, citiesGroups, citiesGroup);
        elvMain = (ExpandableListView) findViewById(R.id.new_binder_listview);
        elvMain.setAdapter(newBindAdapter);

        elvMain.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // The group and child positions index into citiesGroups to find the tapped city's
                // appId.
                AllInOne.openInAppStore(citiesGroups.get(groupPosition).get(childPosition).get("appId"), "array");
                return false;
            }
        });
        elvMain.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false keeps the default expand and collapse on a group tap.
                return false;
            }
        });
    }

    private void downloadJSON() throws Exception {
        // Both callbacks hide the bar again, on failure and on response.
        pb.setVisibility(View.VISIBLE);
        // Only the nine listed language codes pass through; any other falls back to "en", so a
        // Polish device ("pl") gets English.
        String lang = "en";
        if (Locale.getDefault().getLanguage().equals("de")) {
            lang = "de";
        }
        if (Locale.getDefault().getLanguage().equals("es")) {
            lang = "es";
        }
        if (Locale.getDefault().getLanguage().equals("fr")) {
            lang = "fr";
        }
        if (Locale.getDefault().getLanguage().equals("it")) {
            lang = "it";
        }
        if (Locale.getDefault().getLanguage().equals("ja")) {
            lang = "ja";
        }
        if (Locale.getDefault().getLanguage().equals("ko")) {
            lang = "ko";
        }
        if (Locale.getDefault().getLanguage().equals("pt")) {
            lang = "pt";
        }
        if (Locale.getDefault().getLanguage().equals("ru")) {
            lang = "ru";
        }
        if (Locale.getDefault().getLanguage().equals("zh")) {
            lang = "zh";
        }
        String url = "https://api.mt.appmaker.example/api.php?action=getRelation&relationVersion=4&lang=" + lang;
        Request request = new Request.Builder().url(url).build();
        // The connect timeout is set on the shared client before each call.
        client.setConnectTimeout(15, TimeUnit.SECONDS);

        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // OkHttp callbacks run off the UI thread, so the view and Toast work is posted
                // with runOnUiThread.
                NewBindActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb.setVisibility(View.GONE);
                        Toast.makeText(NewBindActivity.this, "Network error", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read on the worker thread and parsed whatever the HTTP status; a
                // non-JSON body ends in the "Json error" toast.
                final String result = response.body().string();
                NewBindActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pb.setVisibility(View.GONE);
                            parseJson(result);
                        } catch (JSONException e) {
                            Toast.makeText(NewBindActivity.this, "Json error", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the activity, and the superclass result is still returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
