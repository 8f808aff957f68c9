/*
 * Shows the review tips of one venue. The view is built with an empty row list and adapter, then
 * loadTips fetches the tips JSON on a background thread, and onPostExecute refills the shared rows
 * list on the main thread and notifies the adapter. The header sits at position 0, so only that
 * position reaches the page's header handler, and tip rows ignore taps. Scroll events pass
 * straight to the listener the page sets.
 */
package com.beldario.cityguides118.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.beldario.cityguides118.R;
import com.evrotro.hotels.views.OnMyScrollListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The "Reviews" tab of a restaurant: the tips of its Foursquare venue ("serverId"), one a row with
 * the user's first name. The list starts with a see-through header over the page's header, and
 * its scroll is handed to the page.
 */
public class TipsFragment extends Fragment implements AbsListView.OnScrollListener {
    private OnMyScrollListener onMyScrollListener;
    /**
     * rows is the list the adapter was built on, so it must be changed in place, never replaced,
     * for notifyDataSetChanged to show the change.
     */
    private ArrayList<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;

    public void setOnMyScrollListener(OnMyScrollListener onMyScrollListener) {
        this.onMyScrollListener = onMyScrollListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        listView.addHeaderView(MoreInfoFragment.createHeader(listView));
        adapter = new SimpleAdapter(getContext(), rows, android.R.layout.simple_list_item_2,
                new String[]{"text", "user"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0 && onMyScrollListener != null) {
                    onMyScrollListener.onHeaderClick();
                }
            }
        });
        listView.setOnScrollListener(this);
        // Each onCreateView starts a new request, so a rebuilt view fetches the tips again.
        loadTips(getArguments().getString("serverId"));
        return listView;
    }

    private void loadTips(String serverId) {
        String url = "https://api.foursquare.com/v2/venues/" + serverId + "/tips?client_id=YOUR_FOURSQUARE_CLIENT_ID&client_secret=YOUR_FOURSQUARE_CLIENT_SECRET&v=20170823";
        new AsyncTask<String, Void, JsonElement>() {
            @Override
            protected JsonElement doInBackground(String... strings) {
                try {
                    // A non-2xx status and an IOException both come back as null, which the post
                    // step treats like an empty result.
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(strings[0]).build()).execute();
                    if (!response.isSuccessful()) {
                        return null;
                    }
                    return new JsonParser().parse(response.body().string());
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JsonElement jsonElement) {
                // Clearing first keeps a repeated load from adding duplicate rows.
                rows.clear();
                if (jsonElement != null) {
                    // Expects the shape response.tips.items. Each item needs a text field, and a
                    // missing user or firstName gives an empty second line.
                    JsonArray items = jsonElement.getAsJsonObject().getAsJsonObject("response")
                            .getAsJsonObject("tips").getAsJsonArray("items");
                    for (JsonElement item : items) {
                        JsonObject tip = item.getAsJsonObject();
                        Map<String, String> row = new HashMap<>();
                        row.put("text", tip.get("text").getAsString());
                        JsonObject user = tip.getAsJsonObject("user");
                        row.put("user", user != null && user.has("firstName") ? user.get("firstName").getAsString() : "");
                        rows.add(row);
                    }
                }
                // With no tips, a single row says so; isAdded guards getString, which needs the
                // fragment attached to its activity.
                if (rows.isEmpty() && isAdded()) {
                    Map<String, String> row = new HashMap<>();
                    row.put("text", getString(R.string.no_reviews));
                    row.put("user", "");
                    rows.add(row);
                }
                // onPostExecute runs on the main thread, so the adapter can be notified directly
                // here.
                adapter.notifyDataSetChanged();
            }
        }.execute(url);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The page receives the list's own positions, with 0 as the fifth argument.
        if (onMyScrollListener != null) {
            onMyScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, 0);
        }
    }
}
