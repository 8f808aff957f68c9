package com.beldario.cityguides118.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.cityguides118.menu.DownloadButton;
import com.beldario.mapbinder.MyPreferencesManager;

/**
 * Downloads map archives with the system DownloadManager into the external files folder, one
 * download per type (0 vector map, 1 raster map). The download's id and expected size are kept in
 * the preferences, so a screen opened later can still show its progress or cancel it.
 */
public class DownloadHelper {
    private Context context;
    private DownloadManager downloadManager;
    private MyPreferencesManager myPreferencesManager;

    public DownloadHelper(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        myPreferencesManager = new MyPreferencesManager(context);
    }

    /**
     * fileSize is the size in bytes the server gives, used while the download reports none.
     */
    public void beginDownload(float fileSize, String url, String fileName, int type, boolean showNotification) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalFilesDir(context, "", fileName);
        request.setNotificationVisibility(showNotification ? DownloadManager.Request.VISIBILITY_VISIBLE
                : DownloadManager.Request.VISIBILITY_HIDDEN);
        myPreferencesManager.saveLongPreferences("download_id_" + type, downloadManager.enqueue(request));
        myPreferencesManager.saveFloatPreferences("download_size_" + type, fileSize);
    }

    public long getDownloadId(int type) {
        return myPreferencesManager.loadLongPreferences("download_id_" + type);
    }

    /**
     * Shows the progress of the type's download each second until it ends: the bar, the text
     * ("42%") and the button's cancel label, each only when given. Returns the running thread.
     */
    public Thread showProgress(final ProgressBar progressBar, final TextView progressText, final DownloadButton downloadButton, final int type) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(getDownloadId(type)));
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return;
                    }
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    cursor.close();
                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                        return;
                    }
                    if (total <= 0) {
                        total = (long) myPreferencesManager.loadFloatPreferences("download_size_" + type);
                    }
                    final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null) progressBar.setProgress(progress);
                            if (progressText != null) progressText.setText(progress + "%");
                            if (downloadButton != null) downloadButton.setType("cancel", progress);
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        thread.start();
        return thread;
    }

    /**
     * Cancels the type's download and deletes what it has written.
     */
    public void stopDownload(int type) {
        downloadManager.remove(getDownloadId(type));
        myPreferencesManager.saveLongPreferences("download_id_" + type, 0);
    }
}
