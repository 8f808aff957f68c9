package com.beldario.cityguides118.map_module;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.beldario.cityguides118.helper.DownloadHelper;

/**
 * Route planner screen, with the offline vector map download that routing needs.
 */
public class RoutingActivity extends AppCompatActivity {
    public DownloadHelper downloadHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException(); // placeholder: job 14
    }

    public void checkVectorButton() {
        throw new UnsupportedOperationException(); // placeholder: job 14
    }

    public void startVectorMapDownload() {
        throw new UnsupportedOperationException(); // placeholder: job 14
    }
}
