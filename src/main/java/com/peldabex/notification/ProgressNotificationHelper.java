/*
 * Shows and updates one notification for each download record, keyed by the record id cast to int.
 * Builders are kept in a static map so that each update reuses the same builder, and a cancel
 * removes the builder and the notification together. A finished download opens
 * DownloadApkClickActivity with the file path, while an error that has a message sends the record
 * data to RestartDownloadApkClickMonitor.
 */
package com.peldabex.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.peldabex.R;
import com.peldabex.notification.datasource.dataobjects.DownloadApk;

import java.util.HashMap;
import java.util.Map;

public class ProgressNotificationHelper {

	/**
	 * Static, so builders last across calls within the process until cancelNotification removes
	 * them.
	 */
	public static Map<Integer, NotificationCompat.Builder> notificationMap = new HashMap<Integer, NotificationCompat.Builder>();
	
	/**
	 * progress runs from 0 to 100 and is ignored when finished is true. Unless the notification is
	 * cancellable, it is set ongoing and given FLAG_NO_CLEAR, so the user cannot swipe it away.
	 */
	public static void showNotification(Context context, DownloadApk downloadApk, Bitmap largeIcon, int progress, boolean finished, boolean error, String errorMessage, boolean cancellable)
	{
		NotificationCompat.Builder builder = null;
		int id = (int)downloadApk.getId();
		if(notificationMap.containsKey(id))
			builder = notificationMap.get(id);
		if(builder == null)
			builder = new NotificationCompat.Builder(context);
		if(finished)
		{
			builder.setContentTitle(downloadApk.getHeader()).setContentText(downloadApk.getShortDescription());
			Intent resultIntent = new Intent(context, DownloadApkClickActivity.class);
			resultIntent.putExtra("filePath", downloadApk.getDownloadedFilePath());
			// Using the record id as the request code together with FLAG_UPDATE_CURRENT keeps one
			// PendingIntent per download and refreshes its filePath extra.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					context,
					(int)downloadApk.getId(),
					resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT
			);
			builder.setContentIntent(resultPendingIntent);
		    // A max of 0 with progress 0 removes the progress bar from the finished notification.
		    builder.setProgress(0, 0, false);
		}
		else
		{
			builder.setContentTitle(downloadApk.getProgressHeader());
			if(error)
			{
				// An error with no message shows the generic error string and keeps whatever
				// content intent the reused builder already had.
				if(TextUtils.isEmpty(errorMessage))
				{
					builder.setContentText(context.getString(R.string.error_loading));
				}
				else
				{
					// a tap on the error notification restarts the download
					cancellable = true;
					builder.setContentText(errorMessage);
					Intent resultIntent = new Intent(context, RestartDownloadApkClickMonitor.class);
					resultIntent.putExtra("downloadApkData", downloadApk.getData());
					PendingIntent resultPendingIntent = PendingIntent.getBroadcast(
							context,
                            (int) downloadApk.getId(),
							resultIntent,
							PendingIntent.FLAG_UPDATE_CURRENT
					);
					builder.setContentIntent(resultPendingIntent);
				}
			}
			else
				builder.setContentText(downloadApk.getShortDescription());
		    builder.setProgress(100, progress, false);
		}
		builder.setSmallIcon(R.drawable.download_notification_icon);
        if(largeIcon != null)
            builder.setLargeIcon(largeIcon);
		NotificationManager notificationmanager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		builder.setOngoing(!cancellable);
		// Stored before build, so the next call for this id starts from these settings.
		notificationMap.put(id, builder);
		Notification notification = builder.build();
		if(!cancellable)
			notification.flags |= Notification.FLAG_NO_CLEAR;
		notificationmanager.notify(id, notification);
	}
	
	public static void cancelNotification(Context context, DownloadApk downloadApk)
	{
		notificationMap.remove((int)downloadApk.getId());
		NotificationManager notificationmanager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationmanager.cancel((int)downloadApk.getId());      
	}

    public static void cancelNotification(Context context, long downloadApkId)
    {
        notificationMap.remove((int)downloadApkId);
        NotificationManager notificationmanager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationmanager.cancel((int)downloadApkId);
    }
}
