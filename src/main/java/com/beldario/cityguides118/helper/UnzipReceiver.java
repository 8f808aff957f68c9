package com.beldario.cityguides118.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldario.cityguides118.map_module.SuperMapActivity;

/**
 * Told when the offline map has been unzipped; the map screen then shows the new map.
 */
public class UnzipReceiver extends BroadcastReceiver {
    private SuperMapActivity superMapActivity;

    public UnzipReceiver(SuperMapActivity superMapActivity) {
        this.superMapActivity = superMapActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        superMapActivity.updateOfflineMap();
    }
}
