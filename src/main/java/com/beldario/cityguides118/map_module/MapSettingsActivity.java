/*
 * Shows the map settings screen, a list with a single map type row whose display and editing are
 * handled by MapSettingsAdapter, under an action bar styled from the base activity and the
 * launching intent.
 */
package com.beldario.cityguides118.map_module;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.widget.ListView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.SubActivity;

public class MapSettingsActivity extends SubActivity {
	final String LOG_TAG = "MapSettingsActivity";

	@Override
	public void setTag() {
		// Gives the base SubActivity this screen's log tag.
		TAG = LOG_TAG;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "onCreate");
		setContentView(R.layout.map_settings_activity);
		setBarParams();
		
		String[] settingsList = new String[] { getString(R.string.map_settings_type) };
		MapSettingsAdapter adapter = new MapSettingsAdapter(this, settingsList);
		ListView lv = (ListView) findViewById(R.id.map_settings_lv);
		lv.setAdapter(adapter);
	}
	

	@Override
	public void setBarParams() {
		
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // titleColor comes from SubActivity; the bar title changes only when the intent
            // carries a "title" extra, and elevation 0 removes the bar's shadow.
            actionBar.setBackgroundDrawable(new ColorDrawable(titleColor));
            String title = getIntent().getStringExtra("title");
            if (title != null) 
            	actionBar.setTitle(title);
            
			actionBar.setElevation(0);
        }
	}
}
