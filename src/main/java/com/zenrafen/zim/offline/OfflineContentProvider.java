/*
 * Serves entries of the current guide file to content URIs: the URI path, less one leading slash,
 * is looked up through OfflineManager, and the matching entry's bytes come back from openFile and
 * its MIME type from getType. Each lookup goes through OfflineManager's current file at the moment
 * of the call, and the provider keeps no state of its own. Query, insert, delete and update do
 * nothing and return null or 0.
 */
package com.zenrafen.zim.offline;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.zenrafen.zim.OfflineManager;
import com.zenrafen.zim.ZimFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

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
        // There is nothing to set up here; returning true tells the system the provider loaded.
        return true;
    }

    /**
     * The file's bytes go to a cache file, opened read-only and then unlinked.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            // A missing entry throws FileNotFoundException, which is an IOException, so the catch
            // below rethrows it with the same message, the URI string.
            ZimFile.Entry entry = OfflineManager.instance().getEntry(path(uri));
            if (entry == null) {
                throw new FileNotFoundException(uri.toString());
            }
            byte[] data = OfflineManager.instance().current().zim().getContent(entry);
            // A ParcelFileDescriptor needs a real file, so the whole entry is read into memory and
            // written to a temporary file in the cache directory.
            File file = File.createTempFile("offline", null, getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            // The descriptor opened above keeps reading the file after its name is unlinked, so
            // the reader still gets the data and no temporary files pile up in the cache.
            file.delete();
            return descriptor;
        } catch (IOException e) {
            // openFile may only throw FileNotFoundException, so read and write failures are
            // reported as that.
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        try {
            ZimFile.Entry entry = OfflineManager.instance().getEntry(path(uri));
            // An unknown path gives a null type rather than an exception.
            return entry == null ? null : OfflineManager.instance().current().zim().getMimeType(entry);
        } catch (IOException e) {
            return null;
        }
    }

    private static String path(Uri uri) {
        String path = uri.getPath();
        // For example, "/images/map.png" becomes "images/map.png", the form the entry lookup
        // takes.
        return path.startsWith("/") ? path.substring(1) : path;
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
