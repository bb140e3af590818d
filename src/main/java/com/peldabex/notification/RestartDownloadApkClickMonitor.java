/*
 * Receives the retry broadcast from an error download notification and queues the download again.
 * It clears the old notification, saves the record data as a new database entry and starts the
 * background download service.
 */
package com.peldabex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peldabex.notification.datasource.SqlHelper;
import com.peldabex.notification.datasource.data.DownloadApkData;
import com.peldabex.notification.datasource.dataobjects.DownloadApk;
import com.peldabex.notification.datasource.sqlworkers.DownloadApkSqlWorker;

import java.io.Serializable;

public class RestartDownloadApkClickMonitor extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Serializable o = intent.getExtras().getSerializable("downloadApkData");
            // Only a DownloadApkData payload is handled. Any other payload does nothing, and any
            // exception is printed and dropped.
            if (o != null && o instanceof DownloadApkData) {
                DownloadApkData data = (DownloadApkData) o;
                // The old id is still needed here to cancel its notification, before the id is
                // reset.
                ProgressNotificationHelper.cancelNotification(context, data.id);
                // a zero id makes the record be saved as a new download
                data.id = 0;
                DownloadApk downloadApk = new DownloadApk();
                downloadApk.setData(data);
                SqlHelper.initialize(context);
                DownloadApkSqlWorker worker = new DownloadApkSqlWorker();
                worker.saveToDB(downloadApk);
                DownloadBackgroundService.runDownload(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
