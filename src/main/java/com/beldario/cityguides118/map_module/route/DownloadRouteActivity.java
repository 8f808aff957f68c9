/*
 * Lists the guides that can be downloaded for the device language. On every resume it starts a
 * MyTaskGet request for the guide list, built from the language and the fixed app id "118", with
 * the progress bar passed along. The parsed reply comes back through loadResults, which fills the
 * list with a DownloadRouteAdapter. Russian-language devices also get an explanatory header above
 * the list.
 */
package com.beldario.cityguides118.map_module.route;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.MyTaskGet;
import com.beldario.cityguides118.helper.SubActivity;

import java.util.Locale;

import org.json.simple.JSONArray;

public class DownloadRouteActivity extends SubActivity {
    final String LOG_TAG = "DownloadRouteActivity";
    ListView listView;
    ProgressBar progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.route_download);
        setBarParams();
        listView = (ListView) findViewById(R.id.route_download_list);
        String language = Locale.getDefault().getLanguage();
        if (language.equals("ru")){
            TextView textView = new TextView(this);
            int textViewPadding = (int) new Helper(this).dipToPixel(16);
            textView.setPadding(textViewPadding, textViewPadding, textViewPadding, textViewPadding);
            textView.setTextColor(getResources().getColor(R.color.Black));
            textView.setText("Здесь представлен список Путеводителей доступных для скачивания. " +
                    "После загрузки, Вы сможете отредактировать маршрут, добавив новые дни или точки.");
            // The header is added here, before loadResults sets the adapter; on older Android
            // versions addHeaderView must come before setAdapter.
            listView.addHeaderView(textView);
        }
        progressBar = (ProgressBar) findViewById(R.id.route_download_progressBar);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, so the list is fetched again each time the screen comes back.
        startDownloadRoutes();

    }


    private void startDownloadRoutes() {
        String lang = Locale.getDefault().getLanguage();
        String appId = "118";
        String url = "http://mt.routes.example/gid/api/getList/lang/" + lang + "/appId/" + appId;
        new MyTaskGet(this, "DownloadRouteActivity", progressBar).execute(url);

    }
    /**
     * A non-null result is cast straight to a JSONArray, so any other type would throw
     * ClassCastException; null goes to showError, which does nothing.
     */
    public void loadResults(Object JSONData){
        if (JSONData != null){
            JSONArray jsonMarkers = (JSONArray) JSONData;
            DownloadRouteAdapter downloadRouteAdapter = new DownloadRouteAdapter(this, jsonMarkers);
            listView.setAdapter(downloadRouteAdapter);
        } else {
            showError();
        }
    }

    @Override
    public void setBarParams() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(titleColor));
            String title = getIntent().getStringExtra("title");
            // Without a title extra, the action bar keeps its default title.
            if (title != null) actionBar.setTitle(title);
            actionBar.setElevation(0f);
        }
    }

    private void showError() {
    }

    @Override
    public void setTag() {
        TAG = TAG;
    }


}
