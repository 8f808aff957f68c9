package com.beldario.cityguides118.services;

import android.app.IntentService;
import android.content.Intent;

/**
 * Downloads the offline guide files of the languages "langs" (String[]) of the region "appId".
 */
public class DownloadZimService extends IntentService {

    public DownloadZimService() {
        super("DownloadZimService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        throw new UnsupportedOperationException(); // placeholder: job 5
    }
}
