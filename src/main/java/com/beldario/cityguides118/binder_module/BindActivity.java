/*
 * Shows a list built from JSON downloaded from the URL passed in the launching intent, under an
 * action bar titled from the same intent. onCreate sets the layout and styles the bar, then starts
 * a MyTaskGet download tagged with TAG. loadMyView takes the downloaded object, casts it to a
 * JSONArray and binds it to the list through a BinderListAdapter. onStop drops the list and
 * adapter references.
 */
package com.beldario.cityguides118.binder_module;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.ListView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.MyTaskGet;
import com.beldario.cityguides118.helper.SubActivity;

import org.json.simple.JSONArray;

public class BindActivity extends SubActivity {
    static final String TAG = "BindActivity";

    ListView listView;
    BinderListAdapter binderListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.binder);

        setBarParams();

        downloadJSON();
    }

    public void loadMyView(Object jsonObject) {
        // Anything other than a JSONArray here throws ClassCastException.
        JSONArray jsonArray = (JSONArray) jsonObject;

        listView = (ListView) findViewById(R.id.binder_listview);
        binderListAdapter = new BinderListAdapter(this, jsonArray);
        listView.setAdapter(binderListAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both references are rebuilt together on the next loadMyView call.
        listView = null;
        binderListAdapter = null;
    }

    @Override
    public void setTag() {
        super.TAG = "BindActivity";
    }

    public void downloadJSON() {
        String url = getIntent().getStringExtra("url");

        MyTaskGet myTaskGet = new MyTaskGet(this, TAG);
        // Without a "url" extra no request is sent and the list stays empty.
        if (url != null) myTaskGet.execute(url);
    }

    @Override
    public void setBarParams() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // titleColor is inherited from SubActivity.
            actionBar.setBackgroundDrawable(new ColorDrawable(titleColor));
            String title = getIntent().getStringExtra("title");
            if (title != null) actionBar.setTitle(title);
            // Zero elevation removes the bar's shadow.
            actionBar.setElevation(0);
        }
    }
}
