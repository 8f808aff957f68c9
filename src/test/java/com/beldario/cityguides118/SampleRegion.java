package com.beldario.cityguides118;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.start.MainJsonHelper;
import com.beldario.mapbinder.MyPreferencesManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test set-up shared by the screens' tests: the sample region 118 of the running content server
 * (contentserver.ContentServer.start()) installed as the start does it, and a wait for the
 * background work of a screen.
 */
public final class SampleRegion {

    public static final String APP_ID = "118";

    private SampleRegion() {
    }

    /**
     * Parses the region's main JSON with the app's MainJsonHelper and downloads the database its
     * "sqlite" URL names to Settings.getDbFileName. Returns the parsed main JSON.
     */
    public static JSONObject install(Context context) throws Exception {
        OkHttpClient client = new OkHttpClient();
        String json = client.newCall(new Request.Builder()
                .url(Settings.getCenterMenuUrl(APP_ID, "0")).build()).execute().body().string();
        JSONObject mainJson = (JSONObject) new JSONParser().parse(json);
        new MainJsonHelper(context, new MyPreferencesManager(context), APP_ID).parseMainJson(mainJson);
        byte[] db = client.newCall(new Request.Builder().url((String) mainJson.get("sqlite")).build())
                .execute().body().bytes();
        FileUtils.writeByteArrayToFile(new File(new Settings().getDbFileName(context, APP_ID, "test")), db);
        return mainJson;
    }

    /**
     * Runs the main looper (its clock going on as the real one) until the condition holds: the io
     * threads deliver there. At most ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** The value at the path of the realtime database (its stand-in answers on the main looper). */
    public static Object readRealtime(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }
}
