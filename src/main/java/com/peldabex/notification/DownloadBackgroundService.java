/*
 * Downloads queued APK rows one at a time in the background. runDownload only starts the service;
 * onStartCommand starts at most one worker thread, guarded by the static lock and running flag.
 * That thread reloads the rows not yet downloaded on each pass and takes the first. It downloads
 * the file with FileLoader while updating a progress notification, then marks the row downloaded
 * or deletes it on failure. When a reload finds nothing, the thread clears running under the same
 * lock and stops the service.
 */
package com.peldabex.notification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.text.TextUtils;

import com.peldabex.R;
import com.peldabex.notification.datasource.SqlHelper;
import com.peldabex.notification.datasource.dataobjects.DownloadApk;
import com.peldabex.notification.datasource.sqlworkers.DownloadApkSqlWorker;

import java.util.List;

/**
 * Downloads the queued rows of the download table one after another on a worker thread, with a
 * progress notification for each, then the finished or the error notification.
 */
public class DownloadBackgroundService extends Service {

	/**
	 * Covers both the running flag and the queue check. A start that arrives while the thread is
	 * working sees running true and leaves the new row to the thread's next reload; a start after
	 * the empty check sees false and starts a fresh thread.
	 */
	private static final Object lock = new Object();
	/**
	 * True from the moment a worker thread is started until that thread finds the queue empty.
	 */
	private static boolean running = false;

	/**
	 * The rows to download must already be saved in the table, since the thread reads its work
	 * from there and not from this intent.
	 */
	public static void runDownload(Context context)
	{
		context.startService(new Intent(context, DownloadBackgroundService.class));
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// DownloadApkSqlWorker needs SqlHelper initialized before the thread uses it.
		SqlHelper.initialize(getApplicationContext());
		synchronized (lock) {
			// a running thread picks up rows queued meanwhile
			if (running)
				return START_NOT_STICKY;
			running = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				DownloadApkSqlWorker worker = new DownloadApkSqlWorker();
				while (true) {
					List<DownloadApk> queue;
					synchronized (lock) {
						// Each pass reloads the queue, so a downloaded row (now marked) or a
						// failed row (deleted) drops out and rows queued meanwhile join; only the
						// lowest id is taken.
						queue = worker.loadNotDownloadedList();
						if (queue.isEmpty()) {
							running = false;
							break;
						}
					}
					download(worker, queue.get(0));
				}
				stopSelf();
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void download(DownloadApkSqlWorker worker, final DownloadApk downloadApk)
	{
		final Context context = getApplicationContext();
		// Decoded once and reused as the large icon of every notification for this download.
		final Bitmap largeIcon = TextUtils.isEmpty(downloadApk.getImagePath()) ? null
				: BitmapFactory.decodeFile(downloadApk.getImagePath());
		// The first notification, at 0 percent, appears before FileLoader connects.
		ProgressNotificationHelper.showNotification(context, downloadApk, largeIcon, 0, false, false, null, false);
		FileLoader loader = new FileLoader();
		loader.addListener(new IFileLoaderListener() {
			@Override
			public void progress(int percent, int downloaded) {
				ProgressNotificationHelper.showNotification(context, downloadApk, largeIcon, percent, false, false, null, false);
			}

			@Override
			public void finished(String fileName) {
			}
		});
		try {
			// Blocks this worker thread until the file is written, while the listener's progress
			// callbacks redraw the notification.
			String filePath = loader.DownloadFromUrl(downloadApk.getLink(), downloadApk.getRandomFileName(), context, true, false);
			downloadApk.setDownloadedFilePath(filePath);
			downloadApk.setIsDownloaded(true);
			// Saving with isDownloaded true is what removes the row from the queue the loop
			// reloads.
			worker.saveToDB(downloadApk);
			ProgressNotificationHelper.showNotification(context, downloadApk, largeIcon, 100, true, false, null, true);
		} catch (Exception e) {
			e.printStackTrace();
			// a tap on the error notification queues it again
			worker.removeFromDb(downloadApk);
			// Deleting the row, rather than keeping it, lets the loop move on instead of retrying
			// the same link at once.
			ProgressNotificationHelper.showNotification(context, downloadApk, largeIcon, 0, false, true,
					context.getString(R.string.sdk_download_error), true);
		}
	}
}
