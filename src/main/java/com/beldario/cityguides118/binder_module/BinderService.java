/*
 * Fetches the list of related apps in the device language and saves it as relations.json in the
 * app files directory, where BindHelper reads it.
 */
package com.beldario.cityguides118.binder_module;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

/**
 * Downloads relations.json once; if the file already exists no request is made. An error status
 * writes nothing, so a later start asks again.
 */
public class BinderService extends IntentService {
    static final String TAG = "BinderService";

    public BinderService() {
        super("BinderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The existence check is the only guard, so a file that is present but stale is never
        // replaced.
        if (!isFileExist()) {
            download();
        }
    }

    private boolean isFileExist() {
        File file = new File(getFilesDir().getAbsolutePath() + "/relations.json");
        return file.exists();
    }

    private void download() {
        OkHttpClient client = new OkHttpClient();
        // The language is the default locale's language code, so a German device sends lang=de.
        String url = "https://mt.appmaker.example/appsRelations/api/getList/module/35561/v/1/?lang=" + Locale.getDefault().getLanguage();
        Request request = new Request.Builder().url(url).build();

        client.setConnectTimeout(15, TimeUnit.SECONDS);
        // enqueue is asynchronous: onHandleIntent returns at once, and the callback later runs on
        // an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read before the status is checked, so it is consumed in both cases.
                String resultJSONString = response.body().string();
                if (!response.isSuccessful()) {
                    return;
                }

                String path = getFilesDir().getAbsolutePath() + "/relations.json";
                try {
                    // Once written, the file's presence stops all later downloads.
                    FileUtils.writeStringToFile(new File(path), resultJSONString);
                } catch (IOException e) {
                    // The Toast is posted to the main looper because this callback does not run on
                    // a looper thread.
                    new Handler(Looper.getMainLooper()).post(() ->
                            Toast.makeText(BinderService.this, "Can't write to files directory", Toast.LENGTH_LONG).show());
                }
            }
        });
    }
}
