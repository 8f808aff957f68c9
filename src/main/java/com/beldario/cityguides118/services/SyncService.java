package com.beldario.cityguides118.services;

import android.app.IntentService;
import android.content.Intent;

/**
 * Syncs the user's favourites; the main screen starts it on pull to refresh.
 */
public class SyncService extends IntentService {

    public SyncService() {
        super("SyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        throw new UnsupportedOperationException(); // placeholder: job 3
    }
}
