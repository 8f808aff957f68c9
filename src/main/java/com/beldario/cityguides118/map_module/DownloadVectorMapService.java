/*
 * Downloads a zipped map archive into the folder given by Helper, shows its progress in a
 * foreground notification, unpacks it beside the archive and then deletes the archive. Each start
 * intent carries the URL as its data and a "filename" extra, and queues START_DOWNLOAD_KEY on a
 * worker HandlerThread, where the download blocks until it finishes. Bound clients get a
 * Messenger: MESSENGER_KEY registers their reply Messenger, and DISCONNECT_KEY cancels by closing
 * the shared streams and deleting the partial file. Replies are UPDATE_PROGRESS (0 to 90 while
 * downloading, 100 after unpacking), CANCEL and NO_INTERNET_CONNECTION. Except for the final 100,
 * they are sent only while the stored "isSuperMapActivityResumed" value is 1.
 */
package com.beldario.cityguides118.map_module;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.NotificationActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class DownloadVectorMapService extends Service {

    static final String LOG_TAG = "DownloadMapService";

    private String fileName = "";
    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;
    /**
     * This handler is built with the no-argument constructor, so it uses the looper of the thread
     * that creates the service (the main thread). Client messages such as DISCONNECT_KEY are
     * therefore handled while the worker thread is busy in downloadFile.
     */
    final Messenger mMessenger = new Messenger(new ServiceHandler());
    Messenger receiver;
    NotificationCompat.Builder mBuilder;
    /**
     * The streams are static fields so that stopDownload, called from the client-message handler,
     * can close the streams the download loop is reading and writing.
     */
    static OutputStream output;
    static InputStream input;
    /**
     * Set only after unpacking succeeds; the catch blocks check it, so a failure after that point
     * does not run stopDownload.
     */
    boolean isDownloadComplete = false;
    String downloadUrl;
    /**
     * -1 means no progress has been reported for the current download. The IOException handler
     * reads it as "no data arrived", and stopDownload resets it to -1.
     */
    double lastProgress = -1;

    /**
     * The what codes for Messenger traffic. UPDATE_PROGRESS also serves as the foreground
     * notification id.
     */
    public static final int START_DOWNLOAD_KEY = 6544;
    public static final int DISCONNECT_KEY = 5465;
    public static final int MESSENGER_KEY = 7987;
    public static final int UPDATE_PROGRESS = 4165;
    public static final int CANCEL = 1236;
    public static final int NO_INTERNET_CONNECTION = 1154;


    public DownloadVectorMapService() {}


    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        HandlerThread thread = new HandlerThread("ServiceStartArguments", 1);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without extras reuses the URL and file name from an earlier start.
        if (intent.getExtras()!=null) {
            String url = intent.getData().toString();
            fileName = intent.getStringExtra("filename");
            Log.d(LOG_TAG, url);
            Log.d(LOG_TAG, fileName);
            downloadUrl = url;
        }

        // arg1 carries the startId, so the handler can call stopSelf(startId) once this download
        // ends.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.what = START_DOWNLOAD_KEY;
        mServiceHandler.sendMessage(msg);

        // START_NOT_STICKY: if the process is killed, the service is not restarted and the
        // download is not resumed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        public ServiceHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what==START_DOWNLOAD_KEY) {
                // This returns only after success or failure. stopSelf(startId) then stops the
                // service only if no newer start request has arrived.
                downloadFile();
                stopForeground(true);
                stopSelf(msg.arg1);
            }
            else if (msg.what==DISCONNECT_KEY){
                stopDownload();
            }
            else if (msg.what==MESSENGER_KEY) {
                // Progress and status messages go to this Messenger; until it is set, none is
                // sent.
                receiver = msg.getData().getParcelable("receiver");
            }
        }
    }

    private void stopDownload() {
        try {
            if (input!=null && output!=null) {
                input.close();
                output.flush();
                output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d(LOG_TAG, "Удалим недозакаченный файл");
        // This deletes the partial archive; after an unpack it no longer exists.
        new File(new Helper(this).getZenrafenFolder()+fileName).delete();

        stopForeground(true);
        stopSelf();

        MyPreferencesManager myPreferencesManager = new MyPreferencesManager(this);
        int isSuperMapActivityVisible = myPreferencesManager.loadIntPreferences("isSuperMapActivityResumed");
        // CANCEL goes to the client only while the stored flag is 1 and a receiver is registered.
        if (isSuperMapActivityVisible==1) {
            Message msg = Message.obtain(null, CANCEL);
            try {
                if (receiver != null)
                    receiver.send(msg);
            } catch (RemoteException e) { }
        }
        // The reset lets the next download detect a failure that happens before any data arrives.
        lastProgress = -1;
    }

    public void downloadFile() {
        downloadFile(downloadUrl, fileName);
    }

    public void downloadFile(String url, String fileName) {

        // Tapping the notification opens NotificationActivity with map_trigger=offline_map.
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so this extra is the one
        // delivered.
        Intent resultIntent = new Intent(this, NotificationActivity.class);
        resultIntent.putExtra("map_trigger", "offline_map");
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        getBaseContext(),
                        0,
                        resultIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder
                .setContentTitle(getString(R.string.default_download_going))
                .setContentText(getText(R.string.default_download_prepare))
                .setSmallIcon(R.drawable.icon)
                .setContentIntent(resultPendingIntent);
        Notification notification = mBuilder.build();
        // refreshProgress reposts under the same id UPDATE_PROGRESS, so this single notification
        // is updated in place.
        startForeground(UPDATE_PROGRESS, notification);

        Messenger messenger = new Messenger(mMessenger.getBinder());

        try{
            URL mUrl = new URL(url);
            URLConnection connection = mUrl.openConnection();
            connection.connect();

            // This first connection supplies only the content length, which is the progress
            // denominator; the data is read through the second stream from openStream.
            int fileLength = connection.getContentLength();
            File makeDir = new File(new Helper(this).getZenrafenFolder());
            if(!makeDir.isDirectory()){
                // mkdir creates only the last path level, so the parent folders must already
                // exist.
                makeDir.mkdir();
            }

            input = new BufferedInputStream(mUrl.openStream());
            output = new FileOutputStream(new Helper(this).getZenrafenFolder() + fileName);
            // Reads go in chunks of up to 10240 bytes, and each chunk triggers refreshProgress.
            byte data[] = new byte[10240];
            long total = 0;
            int count;
            double progress = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                // the download fills the first 90% of the progress, unpacking completes it
                progress = round((double) (total * 100) / fileLength * 0.9, 1);
                // Example: with fileLength 2000000 and total 1000000, the value is 50 * 0.9 =
                // 45.0; once total reaches fileLength it is 90.0.
                refreshProgress(progress);
                output.write(data, 0, count);
            }
            // This branch only logs; both cases go on to unpack whatever was written.
            if (progress!=90)
                Log.d(LOG_TAG, "Загрузка НЕ окончена. Progress= " + progress);
            else
                Log.d(LOG_TAG, "Загрузка окончена");

            output.flush();
            output.close();
            input.close();
            Log.d(LOG_TAG, "Соединения закрыты");
            File file = new File(new Helper(this).getZenrafenFolder() + fileName);
            // The archive is unpacked into its own directory and then deleted; only after that is
            // 100 sent to the client. A failed unpack throws, so it ends as a failed download.
            unzipFile(file);
            file.delete();
            isDownloadComplete = true;

            Bundle bundle = new Bundle();
            bundle.putInt("progress", 100);
            Message msg = Message.obtain(null, UPDATE_PROGRESS);
            msg.setData(bundle);
            // The final 100 is sent whenever a receiver is registered, without checking the stored
            // flag.
            if (receiver != null)
                receiver.send(msg);
        }
        catch(IOException e){
            Log.d(LOG_TAG, "IOException");
            Log.d(LOG_TAG, "last progress= "+ lastProgress);
            MyPreferencesManager myPreferencesManager = new MyPreferencesManager(this);
            int isSuperMapActivityVisible = myPreferencesManager.loadIntPreferences("isSuperMapActivityResumed");

            // lastProgress is still -1 only if no chunk reached refreshProgress, so the failure
            // came before any data. That case alone is reported as NO_INTERNET_CONNECTION.
            if (lastProgress==-1 && isSuperMapActivityVisible==1) {
                Message msg = Message.obtain(null, NO_INTERNET_CONNECTION);
                try {
                    if (receiver != null)
                        receiver.send(msg);
                } catch (RemoteException e1) {
                }
            }
            if (!isDownloadComplete)
                stopDownload();
        }
        catch (DeadObjectException e){
            Log.d(LOG_TAG, "DeadObjectException");
            if (!isDownloadComplete)
                stopDownload();
        }
        catch (RemoteException e){
            Log.d(LOG_TAG, "RemoteException");
            if (!isDownloadComplete)
                stopDownload();
        }
    }

    private void refreshProgress(double progress){
        // Because progress is rounded to one decimal, repeated values skip the rebuild; for
        // example, a second 45.3 is ignored. The notification shows "45.3%", while the client
        // receives the int 45.
        if (progress!=lastProgress){
            mBuilder.setProgress(100, (int)progress, false);
            mBuilder.setContentText(progress + "%");
            Notification notification = mBuilder.build();
            startForeground(UPDATE_PROGRESS, notification);
            MyPreferencesManager myPreferencesManager = new MyPreferencesManager(this);
            int isSuperMapActivityVisible = myPreferencesManager.loadIntPreferences("isSuperMapActivityResumed");
            if (receiver!=null && isSuperMapActivityVisible==1) {
                Bundle bundle = new Bundle();
                bundle.putInt("progress", (int)progress);
                Message msg = Message.obtain(null, UPDATE_PROGRESS);
                msg.setData(bundle);
                try {
                    receiver.send(msg);
                } catch (RemoteException e) {
                    Log.d(LOG_TAG, "RemoteException");
                    if (!isDownloadComplete)
                        stopDownload();
                }
            }
        }
        // This is stored even when unchanged, which makes it non-negative after the first chunk.
        lastProgress = progress;
    }

    public void unzipFile(File zipFile) throws IOException {
        // Entries are unpacked into the directory that holds the archive, which is the Helper
        // folder.
        String outputDirPath = zipFile.getParent();
        Log.d(LOG_TAG, "zipFile= "+zipFile);
        ZipFile zipFolder = null;
        List<File> unzipped = new ArrayList<>();
        try {
            zipFolder = new ZipFile(zipFile);
            Log.d(LOG_TAG, "zipFolder= "+zipFolder.getName());
            Enumeration<? extends ZipEntry> entries = zipFolder.entries();
            while (entries.hasMoreElements()){
                ZipEntry zipEntry = entries.nextElement();
                // Each entry's path is checked before it is recorded or written, so no file is
                // created outside outputDirPath.
                checkEntryInsideDir(outputDirPath, zipEntry);
                unzipped.add(0, new File(outputDirPath, zipEntry.getName()));
                unzipEntry(zipFolder, zipEntry, outputDirPath);
            }
        } catch (Exception e) {
            // What was unpacked goes again, newest first, so no part of the map or graph looks
            // installed; the caller then ends the download as failed.
            for (File file : unzipped) {
                file.delete();
            }
            throw new IOException(e);
        } finally {
            // The ZipFile is closed on both the success and the failure path.
            if (zipFolder != null)
                zipFolder.close();
        }
    }


    private void unzipEntry(ZipFile zipFile, ZipEntry zipEntry, String outputDirPath) throws IOException {
        checkEntryInsideDir(outputDirPath, zipEntry);
        if (zipEntry.isDirectory()){
            File dir = new File(outputDirPath, zipEntry.getName());
            if (!dir.exists()) {
                createDir(dir);
            }
            return;
        }
        File outputFile = new File(outputDirPath, zipEntry.getName());
        // Missing parent directories are created here, for archives whose directory entries come
        // later or are absent.
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }

        Log.d(LOG_TAG, "Extracting: " + zipEntry);

        BufferedInputStream inputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
        try {
            IOUtils.copy(inputStream, outputStream);
        }
        finally {
            // The output is closed first, so buffered bytes are written even if the copy threw.
            outputStream.close();
            inputStream.close();
        }
    }

    private static void checkEntryInsideDir(String outputDirPath, ZipEntry zipEntry) throws IOException {
        // Canonical paths resolve ".." and symbolic links. Example: with base /a/maps, the entry
        // "../x" becomes /a/x, which fails the prefix /a/maps/ and is rejected.
        File baseDir = new File(outputDirPath == null ? "." : outputDirPath).getCanonicalFile();
        File target = new File(baseDir, zipEntry.getName()).getCanonicalFile();
        String basePath = baseDir.getPath();
        // The separator is appended so that a sibling such as /a/maps2 does not pass as inside
        // /a/maps.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // A target equal to the base itself, as for an entry named "./", is allowed.
        if (!target.equals(baseDir) && !target.getPath().startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
        }
    }

    private void createDir(File dir) {
        Log.d(LOG_TAG, "Creating dir " + dir.getName());
        // mkdirs returns false when the directory exists, so callers check exists() first. The
        // RuntimeException is caught by unzipFile and rethrown as an IOException.
        if(!dir.mkdirs()) { throw new RuntimeException("Can not create dir " + dir); }
    }

    /**
     * mul is 10 to the power places for places of 1 or more, and values round half up. Example:
     * 45.27 becomes 452.7, then 452; the remainder 0.7 is at least 0.5, giving 453, so the result
     * is 45.3. 45.24 gives 45.2.
     */
    private static double round(double value, int places) {
        int mul = 10;
        for (int i = 1; i < places; i++) {
            mul = mul * 10;
        }
        double pvalue = value * mul;
        int ivalue = (int) pvalue;
        double resultatdouble = 0.;
        if (pvalue - ivalue < 0.5)
            resultatdouble = ivalue;
        else
            resultatdouble = ivalue + 1;
        return resultatdouble / mul;
    }
}
