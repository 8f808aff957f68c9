/*
 * Runs as an IntentService that fetches the center menu JSON for this app, hands it to
 * MainJsonHelper, then compares map and database versions to decide whether to post an update
 * notification. onCreate promotes the service to the foreground on Android O and later, matching
 * how AlarmReceiver starts it there. onHandleIntent sets up the preferences, app id and JSON
 * helper on the worker thread before makeRequest runs, and checkMapAndDbVersions reads those
 * fields, so that order must hold. The show_notifications extra, defaulting to true, gates every
 * notification.
 */
package com.beldario.cityguides118.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.util.Log;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.activities.SplashActivity;
import com.beldario.cityguides118.adapters.Timer;
import com.beldario.cityguides118.helper.FlurryUtil;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.LogUtils;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.NotificationHelper;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.preferences.SettingsActivity;
import com.beldario.cityguides118.start.MainJsonHelper;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class NewMapOrDbService extends IntentService {

    static final String TAG = "NewMapOrDbService";

    public static final String CHANNEL_INFO = "channel_info";
    private static final String CHANNEL_NEW = "channel_new";

    MyPreferencesManager myPreferencesManager;

    boolean showNotifications = true;

    private NotificationHelper notificationHelper;

    private String appId = "";

    MainJsonHelper mainJsonHelper;

    public NewMapOrDbService() {
        super("NewMapOrDbService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = new NotificationHelper(this);
        int notifyId = 2;
        // startForeground is needed only where startForegroundService was used; the
        // minimum-importance info channel keeps that required notification unobtrusive.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent(this, SplashActivity.class);
            Notification notification = notificationHelper.getNotification(
                    getString(R.string.app_name), "", notificationIntent, CHANNEL_INFO, "Info", NotificationManager.IMPORTANCE_MIN
            );
            startForeground(notifyId, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra means notifications are shown, so the alarm path, which starts the
        // service with a bare intent, notifies whenever an update is found.
        showNotifications = intent.getBooleanExtra("show_notifications", true);

        myPreferencesManager = new MyPreferencesManager(this);

        appId = new Settings().getAppId(this);

        mainJsonHelper = new MainJsonHelper(this, myPreferencesManager, appId);
        makeRequest(Settings.getCenterMenuUrl(appId, Timer.getUtcTime()));
    }
    // check main menu
    private void makeRequest(final String url) {

        Log.d(TAG, "makeRequest: " + url);
        try {
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            // The call is synchronous, which the IntentService worker thread allows; the body is
            // read before the success check, so an error body is read and then discarded.
            Response response = client.newCall(request).execute();
            String stringResponse = response.body().string();
            if (response.isSuccessful()) {
                JSONParser jsonParser = new JSONParser();
                final Object jsonObject = jsonParser.parse(stringResponse);
                // Only a non-null parse result is passed on, cast to JSONObject, so the top level
                // of the response is expected to be an object.
                if(jsonObject != null) {
                    mainJsonHelper.parseMainJson((JSONObject) jsonObject);
                }
            }
        } catch( IOException e ) {
            Log.e(TAG, "IOException:" + e);
            FlurryUtil.onError(TAG,"makeRequest IOException",e);
        } catch( ParseException e ) {
            Log.e(TAG, "ParseException:" + e);
            FlurryUtil.onError(TAG,"makeRequest ParseException",e);
        }
        // Version checking runs after the request whether it succeeded, failed with a network
        // error or returned bad JSON, so it works from whatever the preferences and helper already
        // hold.
        checkMapAndDbVersions();
    }

    private String getTestJson() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sqlite_hash", "3456");
        jsonObject.put("show_map", 0);
        jsonObject.put("active", 0);
        jsonObject.put("sqlite", "http://files.example/files/6/sqlite/699/ru/main.sqlite");
        final String jsonString = jsonObject.toString();
        Log.d(TAG, "json string = " + jsonString);
        return jsonString;
    }

    private void checkMapAndDbVersions() {
        LogUtils.debug(TAG, "Check map and db for update");
        final Helper helper = new Helper(this);
        // A pending map update takes priority: when one exists the database is not checked, so at
        // most one notification is posted per run.
        if (helper.isMapHaveUpdate()) {
            LogUtils.debug(TAG, "No update for map");
            if (showNotifications) {
                showNotification(getString(R.string.new_offline_map_is_available));
            }
        } else {
            LogUtils.debug(TAG, "Check db for update");
            final String dbSecondsServer = myPreferencesManager.loadStringPreferences("db_build_date_server_" + appId);
            // Both values are compared as strings; for example server "1500" and device "1500"
            // post nothing, while "1500" against "1600" posts a notification.
            final String dbSecondsDevice = String.valueOf(helper.getDbUpdateSeconds(appId));
            // The user is told about a new database when the installed database's value is empty or
            // differs from the server's.
            if ((dbSecondsDevice.isEmpty()) || (!dbSecondsServer.equals(dbSecondsDevice))) {
                if (showNotifications) {
                    showNotification(getString(R.string.new_version_db_is_available));
                }
            }
        }
    }

    private void showNotification(final String title) {
        Log.d(TAG, "needUpdateFromService");
        Intent checkUpdatesIntent = new Intent(NewMapOrDbService.this, SettingsActivity.class);
        checkUpdatesIntent.putExtra("is_from_service", true);
        // The importance constants exist from API 24, so older releases pass IMPORTANCE_NONE while
        // N and later use the default level for the new-version channel.
        int importance = NotificationManager.IMPORTANCE_NONE;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            importance = NotificationManager.IMPORTANCE_DEFAULT;
        }
        notificationHelper.createNotification(title,
                getString(R.string.touch_to_renew),
                checkUpdatesIntent, CHANNEL_NEW, getString(R.string.new_offline_map_is_available), importance);
    }
}
