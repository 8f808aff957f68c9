package com.evrotro.hotels.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Opens the hotels' database, the region database the app downloads, as it is: read only, never
 * made, upgraded or downgraded. A missing file gives an empty database in memory.
 */
public class HotelsTable {

    private File dbFile;
    private SQLiteDatabase.CursorFactory factory;

    public HotelsTable(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this.dbFile = context.getDatabasePath(name);
        this.factory = factory;
    }

    public SQLiteDatabase getReadableDatabase() {
        if (!dbFile.exists()) {
            return SQLiteDatabase.create(factory);
        }
        return SQLiteDatabase.openDatabase(dbFile.getPath(), factory,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    public boolean isTableExist(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{tableName});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public void closeDatabase(SQLiteDatabase db) {
        db.close();
    }
}
