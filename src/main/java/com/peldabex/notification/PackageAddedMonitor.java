/*
 * Handles a package-added broadcast. Each row of the download table with that package name that is
 * downloaded but not yet marked installed is marked installed and saved. When quick answer is on,
 * each such row also gets an APP_INSTALLED popup through the background service.
 */
package com.peldabex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peldabex.VoicechangerBackgroundService;
import com.peldabex.notification.datasource.SqlHelper;
import com.peldabex.notification.datasource.dataobjects.DownloadApk;
import com.peldabex.notification.datasource.sqlworkers.DownloadApkSqlWorker;
import com.peldabex.quickanswer.NotifyInfo;
import com.peldabex.quickanswer.NotifyInfoType;

import java.util.Date;

/**
 * A package was installed: a download of it is marked installed, and the quick-answer popups
 * show it (APP_INSTALLED) when they are on.
 */
public class PackageAddedMonitor extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Without data there is no package name; the name is the scheme-specific part of the
		// package: URI.
		if (intent.getData() == null)
			return;
		String packageName = intent.getData().getSchemeSpecificPart();
		SqlHelper.initialize(context);
		DownloadApkSqlWorker worker = new DownloadApkSqlWorker();
		for (DownloadApk downloadApk : worker.loadListByPackageName(packageName)) {
			// Rows still queued, or already marked installed, are skipped, so a repeated broadcast
			// for the same package shows no second popup.
			if (!downloadApk.getIsDownloaded() || downloadApk.getIsInstalled())
				continue;
			downloadApk.setIsInstalled(true);
			worker.saveToDB(downloadApk);
			if (VoicechangerBackgroundService.isQuickAnswerTurnedOn(context)) {
				NotifyInfo info = new NotifyInfo();
				info.type = NotifyInfoType.APP_INSTALLED;
				info.phone = downloadApk.getHeader();
				info.body = downloadApk.getLongDescription();
				info.time = new Date().getTime();
				info.downloadApk = downloadApk;
				VoicechangerBackgroundService.showPopup(context, info);
			}
		}
	}
}
