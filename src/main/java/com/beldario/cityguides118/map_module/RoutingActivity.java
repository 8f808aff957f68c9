package com.beldario.cityguides118.map_module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.DownloadHelper;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.menu.DownloadButton;
import com.beldario.cityguides118.utils.ColorsManager;
import com.beldario.mapbinder.MyPreferencesManager;

import java.io.File;

/**
 * Route planner screen, with the offline vector map download that routing needs: a progress bar
 * and the download / cancel / delete button of the map and its routing graph.
 */
public class RoutingActivity extends AppCompatActivity {
    public static final String BROADCAST_ACTION = "com.beldario.routing.downloadfinished";
    public DownloadHelper downloadHelper;
    private MyPreferencesManager myPreferencesManager;
    private DownloadButton vectorDownloadButton;
    private ProgressBar vectorLoader;
    private String vectorMapFileName;
    private String vectorMapUrl;
    private final BroadcastReceiver unzipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkVectorButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreferencesManager = new MyPreferencesManager(this);
        downloadHelper = new DownloadHelper(this);
        // As in the settings: the map's name without ".zip", the "-v3" archive of its URL.
        vectorMapFileName = myPreferencesManager.loadStringPreferences("offline_map_name").replace(".zip", "");
        vectorMapUrl = myPreferencesManager.loadStringPreferences("offline_map_url").replace(".zip", "-v3.zip");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) new Helper(this).dipToPixel(16);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText(R.string.settings_offline_map);
        layout.addView(title);
        vectorLoader = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        vectorLoader.setMax(100);
        layout.addView(vectorLoader);
        vectorDownloadButton = new DownloadButton(this);
        vectorDownloadButton.setBackGround(new ColorsManager(this).getTitleColor(myPreferencesManager));
        layout.addView(vectorDownloadButton);
        setContentView(layout);
        setTitle(R.string.routing_get_directions);

        registerReceiver(unzipReceiver, new IntentFilter(BROADCAST_ACTION));
        checkVectorButton();
        downloadHelper.showProgress(vectorLoader, null, vectorDownloadButton, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(unzipReceiver);
    }

    /**
     * Delete when the map is on the device, else download.
     */
    public void checkVectorButton() {
        File mapFolder = new File(new Helper(this).getZenrafenFolder() + vectorMapFileName + "-gh/");
        if (!vectorMapFileName.isEmpty() && new File(mapFolder, vectorMapFileName + ".map").exists()) {
            vectorDownloadButton.setType("delete", 0);
            vectorLoader.setProgress(100);
        } else {
            vectorDownloadButton.setType("startDownload", 0);
            vectorLoader.setProgress(0);
        }
        vectorDownloadButton.setMyOnClickListener(this, this, mapFolder);
    }

    public void startVectorMapDownload() {
        getApplicationContext().registerReceiver(new MapForgeDownloadReceiver(this, downloadHelper, vectorMapFileName),
                new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
        float size = 0;
        try {
            size = Float.parseFloat(myPreferencesManager.loadStringPreferences("offline_map_file_size_v3"));
        } catch (NumberFormatException e) {
            // unknown size
        }
        downloadHelper.beginDownload(size, vectorMapUrl, vectorMapFileName + ".zip", 0, true);
        downloadHelper.showProgress(vectorLoader, null, vectorDownloadButton, 0);
        vectorDownloadButton.setType("cancel", 0);
    }
}
