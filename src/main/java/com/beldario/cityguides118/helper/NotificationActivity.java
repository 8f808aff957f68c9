package com.beldario.cityguides118.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldario.cityguides118.map_module.OfflineMapActivity;

/**
 * Opened from the offline map download notification: opens the city map with the view the
 * notification asks for ("map_trigger") and closes.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, OfflineMapActivity.class);
        intent.putExtra("map_trigger", getIntent().getStringExtra("map_trigger"));
        startActivity(intent);
        finish();
    }
}
