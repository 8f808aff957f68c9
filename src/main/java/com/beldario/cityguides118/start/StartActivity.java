package com.beldario.cityguides118.start;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * First start of a region: fetches the main json and the region's database, then hands over to
 * CopyDatabaseService.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException(); // placeholder: job 1
    }
}
