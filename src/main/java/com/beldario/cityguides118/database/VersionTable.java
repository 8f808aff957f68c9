package com.beldario.cityguides118.database;

import android.content.Context;

/**
 * The region database's own version: "sqlite", the schema version, in its first row.
 */
public class VersionTable extends DbManager {

    public VersionTable(Context context, String dbFileName) {
        super(context, dbFileName, "versions", null);
    }
}
