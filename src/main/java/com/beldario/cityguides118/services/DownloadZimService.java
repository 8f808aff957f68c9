/*
 * Fetches one offline guide file per requested language for a region over HTTP with OkHttp and
 * stores it in the region's guide directory. As an IntentService it runs onHandleIntent on a
 * worker thread, one intent at a time, so the blocking calls here are allowed. Languages are
 * handled in order, and a failure on one only logs and moves on to the next.
 */
package com.beldario.cityguides118.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.zenrafen.zim.ZimFileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the offline guide files of the languages "langs" (String[]) of the region "appId".
 */
public class DownloadZimService extends IntentService {
    private static final String TAG = "DownloadZimService";

    public DownloadZimService() {
        super("DownloadZimService");
    }

    /**
     * Each language's file goes to ZimFileHelper's directory as <lang>.zim, written under another
     * name first so the reader never finds half a file.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String[] langs = intent.getStringArrayExtra("langs");
        String appId = intent.getStringExtra("appId");
        File directory = new ZimFileHelper(this, appId).getZimDirectory();
        // The result of mkdirs is ignored: it is false both when the directory already exists and
        // when it cannot be made, and in the latter case opening the output stream below fails
        // with an IOException.
        directory.mkdirs();
        OkHttpClient client = new OkHttpClient();
        for (String lang : langs) {
            File file = new File(directory, lang + ".zim");
            File part = new File(directory, lang + ".zim.part");
            String url = "http://files.example/files/" + appId + "/zim/" + lang + ".zim";
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                if (!part.renameTo(file)) {
                    throw new IOException("cannot rename " + part);
                }
                Log.d(TAG, "downloaded " + file);
            } catch (IOException e) {
                Log.e(TAG, "download " + url + ": " + e.getMessage());
                // Removes any partly written .part file so a later run starts it afresh; a
                // finished <lang>.zim from an earlier run, if any, is left in place.
                part.delete();
            }
        }
    }
}
