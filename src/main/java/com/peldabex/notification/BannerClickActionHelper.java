/*
 * Handles a tap on a notification banner according to the intent extras. When a downloadData JSON
 * extra is present, it opens the app if it is installed, installs an APK that was already
 * downloaded, or queues a new download record and starts the background download service.
 * Otherwise it logs an analytics event and opens the link. A voicechanger link is sent as a
 * broadcast, and any other link launches the named package if it is installed or falls back to a
 * view intent.
 */
package com.peldabex.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.gallanex.common.libs.analytics.utils.AnalyticsLogger;
import com.peldabex.InstallApkHelper;
import com.peldabex.notification.datasource.SqlHelper;
import com.peldabex.notification.datasource.dataobjects.DownloadApk;
import com.peldabex.notification.datasource.jsonworkers.DownloadApkJsonWorker;
import com.peldabex.notification.datasource.sqlworkers.DownloadApkSqlWorker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BannerClickActionHelper {

	/**
	 * Both the banner activity and the banner broadcast receiver call this with the raw click
	 * intent. The intent must carry extras, because getExtras is dereferenced at once.
	 */
	public static void performClick(Context context, Intent intent) 
	{
		Bundle extras = intent.getExtras();
		String bannerId = (String) extras.get("bannerId");
		if(extras.containsKey("downloadData"))
		{
			String downloadApkJson = (String) extras.get("downloadData");
			DownloadApkSqlWorker worker = new DownloadApkSqlWorker();
			String imagePath = (String)extras.get("imagePath");
			try {
				SqlHelper.initialize(context);
				DownloadApkJsonWorker jsonWorker = new DownloadApkJsonWorker();
				JSONObject jsonObject = new JSONObject(downloadApkJson);
				DownloadApk downloadApk = jsonWorker.loadFromJson(jsonObject);
				// The image path comes in its own extra and is not part of the JSON, so it is
				// attached to the parsed record before the record can be saved.
				downloadApk.setImagePath(imagePath);
				if(InstallApkHelper.isAppInstalled(downloadApk.getPackageName(), context))
				{
					Intent i = context.getPackageManager().getLaunchIntentForPackage(downloadApk.getPackageName());
					i.addFlags(Intent.FLAG_FROM_BACKGROUND);
					// NEW_TASK is needed because the context may be a broadcast receiver's context
					// rather than an activity.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  	            	context.startActivity(i);
				}
				else
				{
					// A file already downloaded for the same link but not yet installed is reused:
					// the first match goes to the installer instead of being downloaded again.
					List<DownloadApk> listDownloaded = worker.loadDownloadedNotInstalledListByLink(downloadApk.getLink());
					if(listDownloaded.size() > 0)
					{
						String filePath = listDownloaded.get(0).getDownloadedFilePath();
						InstallApkHelper.installApk(filePath, context);
					}
					else
					{
						
						// If a record for this link is still waiting to download, nothing happens,
						// so repeated taps do not queue duplicates. Otherwise every record with
						// the same package name is deleted before the new record is saved and the
						// service is started.
						List<DownloadApk> listDownload = worker.loadNotDownloadedByLink(downloadApk.getLink());
						if(listDownload.size() <= 0)
						{
							List<DownloadApk> listProgressNotification = worker.loadListByPackageName(downloadApk.getPackageName());
							for(DownloadApk d: listProgressNotification)
								worker.removeFromDb(d);
							worker.saveToDB(downloadApk);
							DownloadBackgroundService.runDownload(context);
						}
					}
				}
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}
		else
		{
			String link = (String) extras.get("link");
			if("notification_click".equals(link))
				return;
			
			Map<String, String> eventData = new HashMap<String, String>();
            eventData.put("bannerID", bannerId);
            AnalyticsLogger.logEventAndPush("tango_notif_banner", eventData, context);
			
			// A null link still has its banner event logged but opens nothing.
			if(link != null)
	        {
	            if(link.equals("voicechanger"))
	            {
	                AnalyticsLogger.logEventAndPush("tango_notif_vcOpen", context);
	                
	                Intent openVC = new Intent("com.peldabex.JOKE");
	                openVC.putExtra("com.peldabex.extra.banner.click", true);
	                context.sendBroadcast(openVC);
	            }
	            else
	            {
	                try
	                {
	                    // When the packageName extra names an installed app, that app opens
	                    // instead of the link. Any exception here falls through to opening the
	                    // link.
	                    String packageName = (String) extras.get("packageName");

	                    if(InstallApkHelper.isAppInstalled(packageName, context))
	                    {
		                	Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
		                    i.addFlags(Intent.FLAG_FROM_BACKGROUND);
		                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  	                    context.startActivity(i);
	  	                    return;
	                    }
	                } 
	                catch(Exception e)
	                {   	                	
	            	}
	                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
	                i.addFlags(Intent.FLAG_FROM_BACKGROUND);
	                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                context.startActivity(i);
	            }
	        }
		}
	}
	
}
