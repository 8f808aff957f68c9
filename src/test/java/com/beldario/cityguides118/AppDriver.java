package com.beldario.cityguides118;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

/**
 * Runs the app under Robolectric as a device would, for the start (AppStart) and the tests:
 * Robolectric only records startActivity and startService, so each started activity of the app
 * is built and set up with its intent and each started service handles its intent, while the main
 * looper runs its tasks (delayed ones too) and background work gets its time, until nothing new
 * happens. In-app billing binds to the store's stand-in, as on a device with the Play Store, and
 * the system DownloadManager's requests are fetched as the device would.
 */
public class AppDriver {
    private static final long QUIET_MILLIS = 500;
    private static final long MAX_MILLIS = 60000;

    private final Application app = RuntimeEnvironment.getApplication();
    /** Every activity and service intent started so far, in order. */
    public final List<Intent> started = new ArrayList<>();
    private Activity showing;
    private final Set<Long> downloadsRun = new HashSet<>();
    /** From a test: what befalls each fetched download's file before it is announced (it spoils, say). */
    public Consumer<File> onDownloaded = file -> { };

    public AppDriver() {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", StoreBillingService.class.getName()), new StoreBillingService());
    }

    /** Opens the manifest's launcher activity; the screen showing when the app is idle. */
    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity start(Intent intent) {
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return idle();
    }

    /** Runs what the app started until nothing new happens; the screen showing then. */
    public Activity idle() {
        long end = System.currentTimeMillis() + MAX_MILLIS;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < QUIET_MILLIS && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            boolean busy = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                busy = true;
                started.add(intent);
                if (isOwn(intent)) {
                    Activity activity = Robolectric.buildActivity(classOf(intent).asSubclass(Activity.class), intent).setup().get();
                    if (!activity.isFinishing()) {
                        showing = activity;
                    }
                }
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                started.add(intent);
                Class<?> service = isOwn(intent) ? classOf(intent) : Object.class;
                if (IntentService.class.isAssignableFrom(service)) {
                    Robolectric.buildIntentService(service.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
                } else if (Service.class.isAssignableFrom(service)) {
                    Robolectric.buildService(service.asSubclass(Service.class), intent).create().startCommand(0, 1);
                }
            }
            busy |= runDownloads();
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return showing;
    }

    /**
     * The system DownloadManager's part: each request not yet run is fetched to its destination,
     * marked successful and announced with the download-complete broadcast.
     */
    private boolean runDownloads() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        boolean ran = false;
        for (long id = 0; id <= downloads.getRequestCount(); id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            if (request == null || !downloadsRun.add(id)) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(shadow.getUri().toString()).build()).execute()) {
                byte[] body = response.body().bytes();
                FileUtils.writeByteArrayToFile(new File(shadow.getDestination().getPath()), body);
                onDownloaded.accept(new File(shadow.getDestination().getPath()));
                shadow.setTotalSize(body.length);
                shadow.setBytesSoFar(body.length);
                shadow.setStatus(response.isSuccessful() ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
            } catch (IOException e) {
                shadow.setStatus(DownloadManager.STATUS_FAILED);
            }
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            ran = true;
        }
        return ran;
    }

    /** The classes of the started intents, in order. */
    public List<String> startedClasses() {
        List<String> names = new ArrayList<>();
        for (Intent intent : started) {
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    /** The texts of the text views shown on the activity's screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        addTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void addTexts(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private boolean isOwn(Intent intent) {
        return intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName());
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
