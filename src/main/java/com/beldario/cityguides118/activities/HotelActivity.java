/*
 * Opens the hotels map screen, setting the app id "118" and non-single-app mode before the base
 * onCreate runs.
 */
package com.beldario.cityguides118.activities;

import android.os.Bundle;

import com.evrotro.hotels.activities.HotelsMapActivity;

public class HotelActivity extends HotelsMapActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppId("118");
        setSingleApp(false);
        super.onCreate(savedInstanceState);
    }
}
