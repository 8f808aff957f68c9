package com.zenrafen.zim.offline;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**
 * Serves the pictures and other files inside the guide files to the article page, at
 * content://com.beldario.cityguides118.offline/<path in the file>. Read only.
 */
public class OfflineContentProvider extends ContentProvider {
    private static final String BASE_URL = "content://com.beldario.cityguides118.offline/";

    public static String getBaseUrl() {
        return BASE_URL;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        throw new UnsupportedOperationException(); // placeholder: job 7
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException(); // placeholder: job 7
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
