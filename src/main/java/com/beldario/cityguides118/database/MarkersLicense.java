package com.beldario.cityguides118.database;

import android.content.Context;

/**
 * The authors and licences of the region database's descriptions, by authorId.
 */
public class MarkersLicense extends DbManager {

    public MarkersLicense(Context context, String dbFileName) {
        super(context, dbFileName, "markers_license", null);
    }
}
