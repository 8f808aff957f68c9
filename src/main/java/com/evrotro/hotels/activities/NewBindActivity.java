/*
 * Shows an expandable list of countries and their cities, each city tied to an app package,
 * fetched as JSON from a catalog server. onCreate starts downloadJSON, which shows the progress
 * bar, picks a language code from the device locale and enqueues an asynchronous OkHttp request.
 * The response body is read on the network thread and handed to parseJson on the UI thread.
 * parseJson builds parallel lists of country rows and city rows, binds them through NewBindAdapter
 * and wires a child click that opens the city's package in the app store. Network and parse
 * failures end in a short toast with the progress bar hidden.
 */
package com.evrotro.hotels.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
import com.evrotro.hotels.R;
import com.evrotro.hotels.adapters.NewBindAdapter;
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
    ExpandableListView elvMain;
    ProgressBar pb;
    /**
     * One list of city maps per country, in the same order as countryNames; the child click
     * listener indexes into it by group and child position, so it must match what the adapter
     * shows.
     */
    ArrayList<ArrayList<Map<String, String>>> citiesGroups;
    /**
     * Scratch list refilled for each country in parseJson; after parsing it refers to the last
     * country's cities.
     */
    ArrayList<Map<String, String>> citiesGroup;
    /**
     * One map per country holding the key groupName, which NewBindAdapter reads for the group
     * rows.
     */
    ArrayList<Map<String, String>> countryNames;

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_binder);

        pb = (ProgressBar) findViewById(R.id.new_binder_progress);


        // downloadJSON only enqueues the request, so this catch sees only errors raised while
        // building or enqueuing it; network and parse failures arrive later through the callback.
        try {
            downloadJSON();
        } catch (Exception e) {
            Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            actionBar.setHomeButtonEnabled(true);

            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setTitle(getString(R.string.offline_maps));
        }
    }

    /**
     * Expects a JSON array of objects, each with country_name and country_array, where every city
     * object has name and package. A null string leaves the list unbound. A missing key makes get
     * throw JSONException, which the caller turns into a toast. Both lists are rebuilt from
     * scratch, so calling it again replaces the previous data.
     */
    public void parseJson(String json) throws JSONException {

        if (json != null) {

            JSONArray jsonArray = new JSONArray(json);
            countryNames = new ArrayList<Map<String, String>>();
            citiesGroups = new ArrayList<ArrayList<Map<String, String>>>();

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject country = (JSONObject) jsonArray.get(i);

                // заполняем названия стран
                Map<String, String> countryName = new HashMap<String, String>();
                countryName.put("groupName", country.get("country_name").toString());
                countryNames.add(countryName);


                // For example, an entry with two cities yields one group map and a two-element
                // city list, keeping both outer lists the same length.
                JSONArray cities = (JSONArray) country.get("country_array");
                citiesGroup = new ArrayList<Map<String, String>>();


                for (int y = 0; y < cities.length(); y++) {
                    JSONObject city = (JSONObject) cities.get(y);
                    Map<String, String> cityItem = new HashMap<String, String>();

                    cityItem.put("cityName", city.get("name").toString());
                    cityItem.put("packageName", city.get("package").toString());
                    citiesGroup.add(cityItem);
                }
                // заполняем список городов
                citiesGroups.add(citiesGroup);
            }

            // адаптер
            NewBindAdapter adapter = new NewBindAdapter(this, countryNames, citiesGroups, citiesGroup);

            // The list view is looked up only here, after data arrives, so elvMain stays null
            // until the first successful parse.
            elvMain = (ExpandableListView) findViewById(R.id.new_binder_listview);
            elvMain.setAdapter(adapter);


            // нажатие на ребенка (то есть по элементам внутри группы)
            elvMain.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                            int childPosition, long id) {

                    // Positions map straight into citiesGroups because the adapter builds its rows
                    // from the same list in the same order.
                    String packageName = citiesGroups.get(groupPosition).get(childPosition).get("packageName");
                    try {
                        // Tries the store app's details URI first; when no activity handles it,
                        // the catch opens the same package id as a web page instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                    }

                    // Returning false leaves the click unconsumed for any default handling by the
                    // list.
                    return false;
                }
            });


            elvMain.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning false lets the list expand or collapse the group as usual.
                    return false;
                } // onGroupClick
            }); // setOnGroupClickListener

        } // if (json != null)
    } // parseJson

    private void downloadJSON() throws Exception {
        pb.setVisibility(View.VISIBLE);
        // Maps the device language onto one of ten codes the catalog is asked for; any other
        // language, such as uk, falls back to en. Only the language part of the locale is
        // compared, so pt_BR and pt_PT both give pt.
        String lang = "en";
        if (Locale.getDefault().getLanguage().equals("de")) lang = "de";
        if (Locale.getDefault().getLanguage().equals("es")) lang = "es";
        if (Locale.getDefault().getLanguage().equals("fr")) lang = "fr";
        if (Locale.getDefault().getLanguage().equals("it")) lang = "it";
        if (Locale.getDefault().getLanguage().equals("ja")) lang = "ja";
        if (Locale.getDefault().getLanguage().equals("ko")) lang = "ko";
        if (Locale.getDefault().getLanguage().equals("pt")) lang = "pt";
        if (Locale.getDefault().getLanguage().equals("ru")) lang = "ru";
        if (Locale.getDefault().getLanguage().equals("zh")) lang = "zh";

        Request request = new Request.Builder().url("http://catalog.example/appsRelations/api/getlist/lang/" + lang + "/module/5868/v/2").build();
        // The timeout is set on the client before the call is enqueued so it applies to this
        // request.
        client.setConnectTimeout(15, TimeUnit.SECONDS);

        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NewBindActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb.setVisibility(View.GONE);
                        Toast.makeText(NewBindActivity.this, "Network error", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                // The body is read here on OkHttp's background thread; only the finished string
                // crosses to the UI thread, since views may only be touched there.
                final String result = response.body().string();
                NewBindActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The progress bar is hidden before parsing so it disappears even when
                            // parsing throws.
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
        // The action bar's home button, enabled in onCreate, closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
