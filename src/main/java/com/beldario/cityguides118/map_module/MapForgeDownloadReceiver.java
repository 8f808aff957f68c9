/*
 * One receiver handles two broadcasts in turn. First comes the download-complete event, narrowed
 * to the map download's id. After the receiver registers itself again on the application context,
 * it waits for the unzip broadcast. finish updates the settings screen and unregisters the
 * receiver, which removes every filter it was registered with, so it stops hearing both
 * broadcasts.
 */
package com.beldario.cityguides118.map_module;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.beldario.cityguides118.helper.DownloadHelper;
import com.beldario.cityguides118.helper.UnZipHelper;
import com.beldario.cityguides118.preferences.SettingsActivity;

import java.io.File;

/**
 * Waits for the vector map download of DownloadHelper (type 0) to finish; once it has succeeded
 * the archive "<name>.zip" is unzipped, and once UnZipService broadcasts that it is unpacked (or
 * the download has failed) the settings screen's button is set again and the receiver stops listening.
 */
public class MapForgeDownloadReceiver extends BroadcastReceiver {
    private Context context;
    private DownloadHelper downloadHelper;
    private String vectorMapFileName;

    public MapForgeDownloadReceiver(Context context, DownloadHelper downloadHelper, String vectorMapFileName) {
        this.context = context;
        this.downloadHelper = downloadHelper;
        this.vectorMapFileName = vectorMapFileName;
    }

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        // The unzip broadcast only ends the wait; nothing in the intent is read.
        if (SuperMapActivity.BROADCAST_ACTION.equals(intent.getAction())) {
            finish();
            return;
        }
        // A missing id gives -1, which is not the map download, so the event is ignored like any
        // other download's.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()) || id != downloadHelper.getDownloadId(0)) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        // A download the DownloadManager no longer has counts as failed, as does any status other
        // than successful.
        boolean isSuccessful = cursor.moveToFirst()
                && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        cursor.close();
        if (isSuccessful) {
            File zipFile = new File(context.getExternalFilesDir(""), vectorMapFileName + ".zip");
            new UnZipHelper().unzipFile(context, zipFile, null, null);
            // The receiver is registered on the application context, the same one finish
            // unregisters from. It stays registered until the unzip broadcast arrives.
            context.getApplicationContext().registerReceiver(this, new IntentFilter(SuperMapActivity.BROADCAST_ACTION));
            return;
        }
        finish();
    }

    private void finish() {
        if (context instanceof SettingsActivity) {
            ((SettingsActivity) context).checkVectorButton();
        }
        context.getApplicationContext().unregisterReceiver(this);
    }
}
