/*
 * Region picker screen built on RegionHelperActivity. It supplies the region database file, work
 * directory, title color and current location, and it routes analytics to Firebase and Flurry.
 * When a region is chosen, it hands over to BindHelper.startApp. Location updates start in
 * onResume and stop in onPause, and the location client is disconnected in onStop.
 */
package com.beldario.cityguides118.binder_module;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.beldario.cityguides118.helper.FirebaseUtil;
import com.beldario.cityguides118.helper.FlurryUtil;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.MyContextWrapper;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.helpers.StartHelper;
import com.beldario.cityguides118.interfaces.OnEventSend;
import com.beldario.cityguides118.map_module.MyLocationManager;
import com.beldario.cityguides118.utils.ColorsManager;
import com.beldario.mapbinder.RegionHelperActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class RegionBindActivity extends RegionHelperActivity implements OnEventSend {
    static final String TAG = "RegionBindActivity";
    private FirebaseUtil firebaseUtil;
    private MyPreferencesManager myPreferencesManager;
    private MyLocationManager locationManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The database file, work directory, color and Firebase helper are all set before
        // super.onCreate, so they are in place when the superclass's onCreate runs.
        File workFolder = new File(new Helper(this).getZenrafenFolder());
        Settings settings = new Settings();
        String app_id = settings.getAppId(this);
        String dbName = settings.getDbFileName(this, app_id, "region");

        setDbFile(new File(dbName));
        setWorkDirectory(workFolder.getAbsolutePath() + "/");

        myPreferencesManager = new MyPreferencesManager(this);
        // color is inherited from RegionHelperActivity.
        color = new ColorsManager(this).getTitleColor(myPreferencesManager);
        firebaseUtil = new FirebaseUtil();

        super.onCreate(savedInstanceState);

        // relations2.json is read only to log its contents. If reading fails, the error is logged
        // and the string stays null.
        String path = getFilesDir().getAbsolutePath() + "/relations2.json";
        String resultJSONString = null;
        try {
            resultJSONString = FileUtils.readFileToString(new File(path));
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }

        Log.d(TAG, "ret: " + resultJSONString);

        // Location callbacks are ignored; getLocation reads the last location directly from the
        // manager.
        locationManager = new MyLocationManager(this) {
            @Override
            public void onLocationAvailable(Location location) {

            }
        };
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the preferences manager is created here from
        // the base context. A non-empty "user_lang_pref" wraps the context in that language.
        myPreferencesManager = new MyPreferencesManager(newBase);
        String language = myPreferencesManager.loadStringPreferences("user_lang_pref");
        if (!language.isEmpty()) {
            super.attachBaseContext(MyContextWrapper.wrap(newBase, language));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();
        // The home button closes the screen and consumes the event.
        if (i == android.R.id.home) {
            Log.d(TAG, "home click");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getSavedAppId() {
        return new Settings().getAppId(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (locationManager != null) locationManager.startPeriodicUpdates();
    }

    @Override
    protected void sendEventToFireBase(String eventName) {
        firebaseUtil.logEvent(eventName, new Bundle());
    }

    @Override
    public void loadNewCity(String regionId, String name) {
        // This activity acts as both the event sender and the launching activity. BinderModule
        // makes startApp send an "item click" event.
        new BindHelper().startApp(this, this, myPreferencesManager, regionId, name, BindHelper.BindType.BinderModule);
    }

    @Override
    protected boolean isIdHaveDb(String itemId) {
        // The zip status callback is a no-op; the result is true only if a database for itemId
        // exists at version 9 or higher.
        StartHelper startHelper = new StartHelper(this, itemId, myPreferencesManager) {
            @Override
            public void updateZipStatus(String text) {
            }
        };
        return startHelper.isDbExistAndVersionAtLeast(9, itemId);
    }

    @Override
    protected Location getLocation() {
        // Returns null until onCreate has built the location manager.
        if (locationManager != null) return locationManager.getLocation();
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationManager != null) locationManager.stopPeriodicUpdates();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (locationManager != null) locationManager.disconnectClient();
    }

    @Override
    protected void sendEventToFlurry(String category, String action, String label) {
        // A null or empty label becomes "load", so ("region", "open", null) logs the params
        // {"open": "load"}.
        if (label == null || label.isEmpty()) label = "load";
        final String finalCategory = category;

        final Map<String, String> params = new HashMap<>();
        params.put(action, label);

        // Logging is posted to the UI thread, so this may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FlurryUtil.logEvent(finalCategory, params);
            }
        });

    }

    @Override
    public void sendEvent(String category, String action, String label) {
        // Events from OnEventSend, such as those sent by BindHelper.startApp, go to Flurry only.
        sendEventToFlurry(category, action, label);
    }
}
