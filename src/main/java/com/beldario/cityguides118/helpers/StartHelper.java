package com.beldario.cityguides118.helpers;

import android.content.Context;
import android.util.SparseArray;

import com.beldario.cityguides118.database.VersionTable;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.mapbinder.MyPreferencesManager;

import java.io.File;
import java.util.HashMap;

/**
 * The region database of an app id as the start screens see it; the screen that uses it reports
 * the progress of its work through updateZipStatus.
 */
public abstract class StartHelper {
    static final String TAG = "StartHelper";

    private Context context;

    public StartHelper(Context context, String appId, MyPreferencesManager myPreferencesManager) {
        this.context = context;
    }

    public abstract void updateZipStatus(String progress);

    /**
     * True when the region database of appId is there and its schema version (versions.sqlite)
     * is version or newer; false for a missing, empty or older one.
     */
    public boolean isDbExistAndVersionOlder(int version, String appId) {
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
