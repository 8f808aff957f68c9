/*
 * Extracts a downloaded map archive in the app's external files directory into that directory,
 * then deletes the archive and broadcasts that it is done. onCreate promotes the
 * service to the foreground on Android O and later. onStartCommand reads the archive name from the
 * intent and, on a pool thread, passes every entry through unzipEntry, and reports failure or
 * success as analytics events through the tracker it creates. unzipEntry checks each target path
 * with ensureInsideDir before writing, so an entry such as "../x" aborts the whole run with an
 * IOException.
 */
package com.beldario.cityguides118.map_module;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.activities.SplashActivity;
import com.beldario.cityguides118.helper.LogUtils;
import com.beldario.cityguides118.helper.NotificationHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class UnZipService extends Service {
	
	final String LOG_TAG = "UnZipService";
    private NotificationHelper notificationHelper;
	
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	Tracker tracker;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(LOG_TAG, "onCreate");
		notificationHelper = new NotificationHelper(this);
		
		// From O onward a started service must call startForeground soon after starting. A
		// minimum-importance notification is used, and tapping it opens SplashActivity.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			Intent notificationIntent = new Intent(this, SplashActivity.class);
			Notification notification = notificationHelper.getNotification(getString(R.string.app_name),"", notificationIntent,
					"channel_info", "Info", NotificationManager.IMPORTANCE_MIN);
			startForeground(2, notification);
		}

	}


	/**
	 * Overwritten by each start command, so it always holds the archive name of the latest
	 * request.
	 */
	String mapFileName = "";
	public int onStartCommand(Intent intent, int flags, final int startId) {
		Log.d(LOG_TAG, "Start Service");

		// Created on every start and before any sendEvent call, because sendEvent uses the tracker
		// without a null check.
		tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics);
		mapFileName = intent.getStringExtra("mapFileName");
		
		// Without a name there is no archive to find, so this start is stopped and
		// START_NOT_STICKY keeps the system from restarting it.
		if(mapFileName==null){
			
			sendEvent("errors", "unzip", "mapFileName == null");
			
			this.stopSelf(startId);
			return START_NOT_STICKY;
		}
		
		// For example, mapFileName "city" resolves to the file city.zip directly inside the
		// external files directory.
		final File archive = new File(this.getExternalFilesDir("") + "/"+mapFileName+".zip");
		Log.d(LOG_TAG, "Start unzip");
		final String destination = this.getExternalFilesDir("")
				.getAbsolutePath();
	    LogUtils.debug(LOG_TAG, "outputPath: "+destination);
		// A map archive of many megabytes is unpacked on a pool thread, not on the main thread.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Any failure returns before the delete, so a failed archive stays on disk; what it
				// had unpacked is deleted, and the completion is announced so the screens look at
				// the map files again.
				ZipFile zipfile = null;
				List<File> unzipped = new ArrayList<>();
				try {
					zipfile = new ZipFile(archive);
					int size = zipfile.size();
					
					// Entries are handled in archive order. Order does not matter, because unzipEntry
					// creates missing parent folders for files whose directory entry has not come yet.
					for (Enumeration<? extends ZipEntry> e = zipfile.entries(); e.hasMoreElements();) {
						ZipEntry entry = e.nextElement();
						File unzippedFile = new File(destination, entry.getName());
						ensureInsideDir(unzippedFile, destination);
						unzipped.add(0, unzippedFile);
						unzipEntry(zipfile, entry, destination);
						int done = 100 / size;
					}
				} catch (IOException e) {
					showToast("Unzip error (IOException)");

					sendEvent("errors", "unzip", "ioexception");
					
					Log.e(LOG_TAG, "IOException:"+e);
					unzipFailed(unzipped, startId);
					return;
				} catch (Exception e) {
					showToast("Unzip error (Exception)");

					sendEvent("errors", "unzip", "exception");
					
					Log.e(LOG_TAG, "Exception: "+e);
					unzipFailed(unzipped, startId);
					return;
				} finally {
					IOUtils.closeQuietly(zipfile);
				}
				// Reached only after every entry has been extracted without an exception.
				archive.delete();
				
				Log.d(LOG_TAG, "Unzip finished");
				// The same completion is sent under two actions, so receivers registered for either one
				// are notified.
				Intent routingFinished = new Intent("com.beldario.routing.downloadfinished");
				Intent superMapFinished = new Intent("com.beldario.supermap.downloadfinished");
				
				UnZipService.this.sendBroadcast(routingFinished);
				UnZipService.this.sendBroadcast(superMapFinished);

				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("map")
						.setAction("vector")
						.setLabel("unzip through service finished")
						.build());
				
				// stopSelf(startId) stops the service only if no newer start command has arrived since
				// this one.
				UnZipService.this.stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}

	/**
	 * Ends a failed unzip: what it had unpacked goes again, newest first, so no part of the map
	 * looks installed; the screens waiting for the unzip are told as after a success, so they show
	 * the map files as they are; and this start is stopped.
	 */
	private void unzipFailed(List<File> unzipped, int startId) {
		for (File file : unzipped) {
			file.delete();
		}
		sendBroadcast(new Intent("com.beldario.routing.downloadfinished"));
		sendBroadcast(new Intent("com.beldario.supermap.downloadfinished"));
		stopSelf(startId);
	}

	// A toast needs the main thread.
	private void showToast(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(UnZipService.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void sendEvent(String category, String action, String label) {
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.build());
	}
	
	/**
	 * A directory entry only creates its folder. A file entry creates any missing parents and then
	 * streams its bytes into the target, replacing an existing file of the same name. Both streams
	 * are closed even if the copy fails.
	 */
	private static void unzipEntry(ZipFile zipfile, ZipEntry entry,
			String outputDir) throws IOException {
		if (entry.isDirectory()) {
			File dir = new File(outputDir, entry.getName());
			ensureInsideDir(dir, outputDir);
			if (!dir.exists()) {
				createDir(dir);
			}
			return;
		}
		File outputFile = new File(outputDir, entry.getName());
		ensureInsideDir(outputFile, outputDir);
		if (!outputFile.getParentFile().exists()) {
			createDir(outputFile.getParentFile());
		}
		BufferedInputStream inputStream = new BufferedInputStream(
				zipfile.getInputStream(entry));
		BufferedOutputStream outputStream = new BufferedOutputStream(
				new FileOutputStream(outputFile));
		try {
			IOUtils.copy(inputStream, outputStream);
		} finally {
			outputStream.close();
			inputStream.close();
		}
	}

	// Reject archive entries whose path leads outside the output directory
	private static void ensureInsideDir(File file, String outputDir) throws IOException {
		// The trailing separator keeps a sibling such as ".../files2" from passing a prefix check
		// against ".../files". Canonical paths resolve ".." segments before the comparison.
		String basePath = new File(outputDir).getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Entry outside of target dir: " + file);
		}
	}

	/**
	 * mkdirs also returns false when the folder already exists, so callers check exists() first
	 * and a false here means the folder could not be created.
	 */
	private static void createDir(File dir) {
		if (!dir.mkdirs())
			throw new RuntimeException("Can not create dir " + dir);
	}
}
