package com.beldario.cityguides118.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * One table of one of two databases. With a file name it is a table of the region database the
 * app downloads: that file is opened as it is, and a missing file or table reads as empty. Without
 * one it is a table of the app's own user database, whose tables are made at its first opening.
 * Rows come back keyed 0..n-1, every value as a String.
 */
public abstract class DbManager {

    final String LOG_TAG = "DbManager";

    static final String USER_DB_NAME = "user_db.sqlite";
    static final int USER_DB_VERSION = 5;

    private Context context;
    private String dbFileName;
    private String tableName;
    private List<String> columns;
    private SQLiteDatabase database;

    DbManager(Context context, String dbFileName, String tableName, String[] columns) {
        this.context = context;
        this.dbFileName = dbFileName;
        this.tableName = tableName;
        if (columns != null) this.columns = Arrays.asList(columns);
    }

    SQLiteDatabase getDatabase() {
        if (database == null) {
            if (dbFileName == null) {
                database = context.openOrCreateDatabase(USER_DB_NAME, Context.MODE_PRIVATE, null);
                if (database.getVersion() == 0) {
                    database.execSQL(UserTable.CREATE_TABLE);
                    database.execSQL(RouteTable.CREATE_TABLE);
                    database.execSQL(RoutePointsTable.CREATE_TABLE);
                    database.setVersion(USER_DB_VERSION);
                }
            } else if (new File(dbFileName).exists()) {
                database = SQLiteDatabase.openDatabase(dbFileName, null,
                        SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            } else {
                // no region database yet: an empty one in memory, where every table is missing
                database = SQLiteDatabase.create(null);
            }
        }
        return database;
    }

    public SparseArray<HashMap<String, String>> select(String[] columns) {
        return select(columns, null, null, null, null, null, null);
    }

    public SparseArray<HashMap<String, String>> select(String[] columns, String selection, String[] selectionArgs) {
        return select(columns, selection, selectionArgs, null, null, null, null);
    }

    public SparseArray<HashMap<String, String>> select(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return select(columns, selection, selectionArgs, null, null, orderBy, null);
    }

    public SparseArray<HashMap<String, String>> select(String[] columns, String selection, String[] selectionArgs,
                                                      String groupBy, String having, String orderBy, String limit) {
        SparseArray<HashMap<String, String>> rows = new SparseArray<HashMap<String, String>>();
        Cursor cursor;
        try {
            cursor = getDatabase().query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, tableName + ": " + e.getMessage());
            return rows;
        }
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<String, String>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
            rows.put(rows.size(), row);
        }
        cursor.close();
        return rows;
    }

    /**
     * Keeps only this table's own columns of the given values; a copied row's "id" is dropped.
     */
    public long insert(ContentValues values) {
        ContentValues row = new ContentValues(values);
        for (String key : values.keySet()) {
            if (key.equals("id") || !columns.contains(key)) row.remove(key);
        }
        return getDatabase().insert(tableName, null, row);
    }

    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return getDatabase().update(tableName, values, whereClause, whereArgs);
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, tableName + ": " + e.getMessage());
            return 0;
        }
    }

    public int delete() {
        return delete(null, null);
    }

    public int delete(String whereClause, String[] whereArgs) {
        return getDatabase().delete(tableName, whereClause, whereArgs);
    }

    public boolean isTableExists() {
        Cursor cursor = getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{tableName});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public int getVersion() {
        return getDatabase().getVersion();
    }

    public void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
