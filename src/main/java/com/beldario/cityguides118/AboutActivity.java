/*
 * Shows the about screen and, when the text view is tapped, copies a database file from the public
 * Downloads directory into the app's databases directory, reporting the result with toasts.
 * Settings supplies the file name on every tap, and the same name is used for the source and the
 * target. The action bar gets an up arrow that closes the screen, with the bar styled in the title
 * colour.
 */
package com.beldario.cityguides118;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.helper.SubActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AboutActivity extends SubActivity {

	final static String TAG = "AboutActivity";
	/**
	 * Empty until the first tap, then replaced by the name Settings returns on every copy.
	 */
	String dbFileNameIfDbNotExist = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setBarParams();

		TextView tv = (TextView) findViewById(R.id.about_graphhopper);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				copyDb();

			}

		});

	}
	private void copyDb() {


		dbFileNameIfDbNotExist = new Settings().getDbFileNameIfDbNotExisting(this);

		File outFileName = null;
		File inFileName = null;

		inFileName = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/" + dbFileNameIfDbNotExist);

		// target: the app's databases directory
		String dir = getDatabasePath("user_db.sqlite").getParent();	
		outFileName = new File(dir + "/" + dbFileNameIfDbNotExist);
		// The copy only starts when the source exists and is readable; otherwise a toast says so
		// and the target is not touched.
		if(inFileName.exists() && inFileName.canRead()){
			if(copyDbFromZenrafen(inFileName, outFileName)){
				Toast.makeText(this, "Db copied success", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this, "Can't start copy", Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * Streams the file in 1024-byte chunks and returns true once all bytes are written, or shows a
	 * toast and returns false on any IOException; FileOutputStream truncates an existing target,
	 * so it is overwritten.
	 */
	private boolean copyDbFromZenrafen(File inFileName, File outFileName) {
		try {

			FileInputStream fis = null;
			FileOutputStream fos = null;
			fis = new FileInputStream(inFileName);
			fos = new FileOutputStream(outFileName);
			byte[] buffer = new byte[1024];
			int read = 0;
			while ((read = fis.read(buffer)) > 0) {
				fos.write(buffer, 0, read);
			}

			fos.flush();
			fos.close();
			fis.close();
		} catch (IOException e) {
			Toast.makeText(this, "Copy error. IOException.", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		// The up arrow enabled in setBarParams closes the screen, and the item still reaches the
		// superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void setTag() {

		super.TAG = AboutActivity.TAG;
	}

	@Override
	public void onResume() {
		super.onResume();

	}
	@Override
	public void setBarParams() {
		// Null when the theme has no action bar, in which case the bar is left unstyled.
		final ActionBar ab = getSupportActionBar();
		if(ab != null){
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setBackgroundDrawable(new ColorDrawable(titleColor));
			ab.setTitle(getString(R.string.about));
			ab.setElevation(0);
		}
	}
}
