/*
 * Runs one HTTP GET with OkHttp on a background thread, parses the body as JSON and delivers it on
 * the main thread by reflection. The position fixed at construction chooses both parser and
 * receiver. A negative position (the default -1) parses with json-simple for the activity itself;
 * a position of 0 or more parses with Gson for a pager fragment. An optional progress bar is
 * visible while the task runs.
 */
package com.beldario.cityguides118.helper;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a json document for the activity that started it and hands the parsed result back:
 * to its loadResults(Object) or loadMyView(Object) (json-simple value, null on failure), or, when
 * a pager position is given, to the fragment at that position (setAdditionalInfo(JsonElement),
 * then loadMyView()). The hosts share no type, so the callback is found by its name.
 */
public class MyTaskGet extends AsyncTask<String, Void, Object> {
    private Activity activity;
    private String tag;
    private int position = -1;
    private ProgressBar progressBar;

    public MyTaskGet(Activity activity, String tag) {
        this(activity, tag, null);
    }

    public MyTaskGet(Activity activity, String tag, ProgressBar progressBar) {
        this(activity, tag, -1, progressBar);
    }

    public MyTaskGet(Activity activity, String tag, int position, ProgressBar progressBar) {
        this.activity = activity;
        this.tag = tag;
        this.position = position;
        this.progressBar = progressBar;
    }

    @Override
    protected void onPreExecute() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Object doInBackground(String... urls) {
        // Only the first url passed to execute is fetched.
        Log.d(tag, "get: " + urls[0]);
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(urls[0]).build()).execute();
            // The body is read whatever the status, and a non-2xx status then gives null, the same
            // as a network or parse error.
            String body = response.body().string();
            if (!response.isSuccessful()) {
                return null;
            }
            if (position >= 0) {
                // Gson yields a JsonElement, the type setAdditionalInfo is looked up with.
                return new JsonParser().parse(body);
            }
            return new JSONParser().parse(body);
        } catch (IOException | ParseException | JsonParseException e) {
            FlurryUtil.onError(tag, "MyTaskGet " + urls[0], e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        try {
            // In the fragment path a null result is dropped without a call. In the activity path
            // null is passed on to the host's method.
            if (position >= 0) {
                if (result == null) {
                    return;
                }
                // The activity needs a public getRegisteredFragment(int), since getMethod finds
                // only public methods, inherited ones included. A null fragment, such as one not
                // yet created at that position, is skipped.
                Object fragment = activity.getClass().getMethod("getRegisteredFragment", int.class).invoke(activity, position);
                if (fragment != null) {
                    fragment.getClass().getMethod("setAdditionalInfo", JsonElement.class).invoke(fragment, result);
                    fragment.getClass().getMethod("loadMyView").invoke(fragment);
                }
            } else {
                getResultMethod().invoke(activity, result);
            }
        } catch (NoSuchMethodException | IllegalAccessException e) {
            FlurryUtil.onError(tag, "MyTaskGet: no result method", e);
        } catch (InvocationTargetException e) {
            // An exception thrown inside the callback is rethrown on the main thread as a
            // RuntimeException carrying its cause, so it fails as a direct call would.
            throw new RuntimeException(e.getCause());
        }
    }

    /**
     * loadResults(Object) wins when both exist. The parameter must be declared as exactly Object,
     * because getMethod matches parameter types exactly.
     */
    private Method getResultMethod() throws NoSuchMethodException {
        try {
            return activity.getClass().getMethod("loadResults", Object.class);
        } catch (NoSuchMethodException e) {
            return activity.getClass().getMethod("loadMyView", Object.class);
        }
    }
}
