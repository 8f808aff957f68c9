package com.beldario.cityguides118.helpers;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.cityguides118.database.VersionTable;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.mapbinder.MyPreferencesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The region database of an app id as the start screens see it: its download, whose progress the
 * screen that uses it shows through updateZipStatus, and its version.
 */
public abstract class StartHelper {
    static final String TAG = "StartHelper";

    private Context context;

    public StartHelper(Context context, String appId, MyPreferencesManager myPreferencesManager) {
        this.context = context;
    }

    public abstract void updateZipStatus(String progress);

    /**
     * Blocking download of url to path, reporting the percent done; the file is put at path only
     * when whole. False when the download failed.
     */
    public boolean downloadDb(String url, String path) {
        File tmp = new File(path + ".tmp");
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                return false;
            }
            long size = response.body().contentLength();
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (size > 0) {
                    updateZipStatus(done * 100 / size + "%");
                }
            }
            out.close();
            in.close();
            return tmp.renameTo(new File(path));
        } catch (IOException e) {
            Log.e(TAG, "downloadDb: " + e);
            return false;
        }
    }

    /**
     * True when the region database of appId is there and its schema version (versions.sqlite)
     * is version or newer; false for a missing, empty or older one.
     */
    public boolean isDbExistAndVersionAtLeast(int version, String appId) {
        String dbFileName = new Settings().getDbFileName(context, appId, TAG);
        if (!new File(dbFileName).exists()) {
            return false;
        }
        VersionTable versionTable = new VersionTable(context, dbFileName);
        if (!versionTable.isTableExists()) {
            versionTable.closeDatabase();
            return false;
        }
        SparseArray<HashMap<String, String>> rows = versionTable.select(new String[]{"sqlite"});
        versionTable.closeDatabase();
        if (rows.size() == 0) {
            return false;
        }
        try {
            return Integer.parseInt(rows.get(0).get("sqlite")) >= version;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
