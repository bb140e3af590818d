/*
 * Broadcasts one social notification for a single person. The first name, last name and nick go as
 * extras on an implicit intent with action SOCIAL_NOTIFICATION_BROADCAST, together with the branch
 * stored in this package's PrefsSettingsHelper. SocialNotifications calls it once for each friend
 * matched today.
 */
package com.gallanex.social.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class Notification {
	public static final String SOCIAL_NOTIFICATION_BROADCAST = "com.gallanex.social.notification";
	public static final String NOTIFICATION_EXTRA_FIRST_NAME = "com.gallanex.social.notification_extra_first_name";
	public static final String NOTIFICATION_EXTRA_LAST_NAME = "com.gallanex.social.notification_extra_last_name";
	public static final String NOTIFICATION_EXTRA_NICK = "com.gallanex.social.notification_extra_nick";
	public static final String NOTIFICATION_EXTRA_BRANCH = "com.gallanex.social.notification_extra_branch";

	public static void sendNotificationBroadcast(Context context, String firstName, String lastName, String nick) {
		// A null or empty value becomes "", so receivers always read non-null strings for these
		// three extras.
		firstName =TextUtils.isEmpty(firstName)?"":firstName;
		lastName =TextUtils.isEmpty(lastName)?"":lastName;
		nick=TextUtils.isEmpty(nick)?"":nick;

		Intent notificationIntent = new Intent(SOCIAL_NOTIFICATION_BROADCAST);
		notificationIntent.putExtra(NOTIFICATION_EXTRA_FIRST_NAME, firstName);
		notificationIntent.putExtra(NOTIFICATION_EXTRA_LAST_NAME, lastName);
		notificationIntent.putExtra(NOTIFICATION_EXTRA_NICK, nick);
		// The branch is "" until SocialNotificationService.init has saved one.
		notificationIntent.putExtra(NOTIFICATION_EXTRA_BRANCH, PrefsSettingsHelper.getPrefSettingsBranch(context));
		context.sendBroadcast(notificationIntent);
	}
}
