/*
 * Sends the local-notification broadcast. It is an implicit intent with action
 * LOCAL_NOTIFICATION_BROADCAST, carrying the message text and the branch string saved by
 * PrefsSettingsHelper, so any receiver registered for that action can show it.
 */
package com.gallanex.localnotifications.services;

import android.content.Context;
import android.content.Intent;

public class Notification {
	public static final String LOCAL_NOTIFICATION_BROADCAST = "com.gallanex.localnotifications.notification";
	public static final String NOTIFICATION_EXTRA = "com.gallanex.localnotifications.notification_extra";
	public static final String NOTIFICATION_EXTRA_BRANCH = "com.gallanex.localnotifications.notification_extra_branch";
	
	public static void sendNotificationBroadcast(Context context, String text)
	{
		Intent notificationIntent = new Intent(LOCAL_NOTIFICATION_BROADCAST);
		notificationIntent.putExtra(NOTIFICATION_EXTRA, text);
		// The branch is an empty string if NotificationService.init never stored one.
		notificationIntent.putExtra(NOTIFICATION_EXTRA_BRANCH, PrefsSettingsHelper.getPrefSettingsBranch(context));
		context.sendBroadcast(notificationIntent);
	}
}
