/*
 * Publishes a notification text to the app as a broadcast, together with the saved branch value,
 * so receivers registered for this action can handle it.
 */
package com.gallanex.gcm.notifications;

import android.content.Context;
import android.content.Intent;

public class Notification {

	public static final String GCM_NOTIFICATION_BROADCAST = "com.gallanex.gcm.notifications.notification";
	public static final String NOTIFICATION_EXTRA = "com.gallanex.gcm.notifications.notification_extra";
	public static final String NOTIFICATION_EXTRA_BRANCH = "com.gallanex.gcm.notifications.notification_extra_branch";
	 	
	public static void sendNotificationBroadcast(Context context, String notification) {
    	Intent notificationIntent = new Intent(GCM_NOTIFICATION_BROADCAST);
    	notificationIntent.putExtra(NOTIFICATION_EXTRA, notification);
    	// The branch comes from the notification settings and is the empty string if none was
    	// saved.
    	notificationIntent.putExtra(NOTIFICATION_EXTRA_BRANCH, PrefsSettingsHelper.getPrefSettingsBranch(context));
    	context.sendBroadcast(notificationIntent);
    }
	
	
}
