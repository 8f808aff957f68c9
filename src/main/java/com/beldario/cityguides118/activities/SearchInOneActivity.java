package com.beldario.cityguides118.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Search over the region's points and addresses, opened from the main screen's map block.
 */
public class SearchInOneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException(); // placeholder: job 12
    }
}
