/*
 * Decides on the first start of a region whether a fresh region database must be downloaded before
 * CopyDatabaseService takes over. onCreate loads the hash of the installed database and requests
 * the main json; loadResults takes that json (or null), lets MainJsonHelper parse it, and compares
 * its sqlite_hash with the stored one. Either branch ends in startCopyDatabaseService, which
 * passes the new and the old hash on.
 */
package com.beldario.cityguides118.start;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.adapters.Timer;
import com.beldario.cityguides118.helper.MyTaskGet;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.helpers.StartHelper;
import com.beldario.mapbinder.MyPreferencesManager;

import org.json.simple.JSONObject;

/**
 * First start of a region: fetches the main json and the region's database, then hands over to
 * CopyDatabaseService.
 */
public class StartActivity extends AppCompatActivity {
    final String LOG_TAG = "StartActivity";

    private MyPreferencesManager myPreferencesManager;
    private MainJsonHelper mainJsonHelper;
    private String appId;
    private String oldHash;
    private TextView statusTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        statusTv = findViewById(R.id.start_status);

        myPreferencesManager = new MyPreferencesManager(this);
        appId = new Settings().getAppId(this);
        // hash of the installed database, "" before the first install
        oldHash = myPreferencesManager.loadStringPreferences("sqlite_hash_" + appId);
        mainJsonHelper = new MainJsonHelper(this, myPreferencesManager, appId);

        new MyTaskGet(this, LOG_TAG).execute(Settings.getCenterMenuUrl(appId, Timer.getUtcTime()));
    }

    /**
     * The main json from the server, or null offline: then the saved copy or the bundled one.
     */
    public void loadResults(Object result) {
        if (result == null) {
            result = mainJsonHelper.getMainJsonFromFile();
        }
        // The cast assumes both the fetched result and the file copy are a JSONObject.
        JSONObject json = (JSONObject) result;
        mainJsonHelper.parseMainJson(json);

        Object hash = json.get("sqlite_hash");
        // A json without sqlite_hash counts as hash "", which differs from any stored non-empty
        // hash.
        String newHash = hash == null ? "" : hash.toString();
        Object url = json.get("sqlite");
        Object time = json.get("sqlite_time");
        boolean isNeedUpdate = myPreferencesManager.loadIntPreferences("is_db_need_update") == 1;

        // Example: stored "a1", server "b2" with a sqlite url: download. Same hash and
        // is_db_need_update not 1: no download, and the service gets the unchanged hash. Without a
        // sqlite url there is never a download, whatever the hashes.
        if (url != null && (!newHash.equals(oldHash) || isNeedUpdate)) {
            downloadDb(url.toString(), newHash, time == null ? "" : time.toString());
        } else {
            startCopyDatabaseService(newHash);
        }
    }

    /**
     * Downloads the database to the file CopyDatabaseService looks for; a failed download leaves
     * that service to go on with the database there was.
     */
    private void downloadDb(final String url, final String newHash, final String time) {
        final String path = getExternalFilesDir("") + "/" + new Settings().getDbFileNameIfDbNotExisting(this);
        // updateZipStatus is called from the download running in doInBackground, off the UI
        // thread, so the text view is only touched through runOnUiThread.
        final StartHelper startHelper = new StartHelper(this, appId, myPreferencesManager) {
            @Override
            public void updateZipStatus(final String progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statusTv.setText(getString(R.string.start_db_download, progress));
                    }
                });
            }
        };
        statusTv.setText(getString(R.string.start_db_download, ""));

        // executeOnExecutor with the thread pool keeps the download from waiting behind tasks
        // queued on AsyncTask's default serial executor.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return startHelper.downloadDb(url, path);
            }

            @Override
            protected void onPostExecute(Boolean isDownloaded) {
                if (isDownloaded) {
                    // build time of the installed database, compared with the server's by NewMapOrDbService
                    myPreferencesManager.saveStringPreferences("db_build_date_device_" + appId, time);
                    startCopyDatabaseService(newHash);
                } else {
                    // On failure the server's hash is not passed on, and the stored build date is
                    // left unchanged.
                    startCopyDatabaseService("");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startCopyDatabaseService(String newHash) {
        Intent intent = new Intent(this, CopyDatabaseService.class);
        intent.putExtra("newHash", newHash);
        // oldHash is the value read in onCreate, so the service sees the hash from before this run
        // even after a download.
        intent.putExtra("oldHash", oldHash);
        startService(intent);
    }
}
