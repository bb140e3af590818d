/*
 * Turns a social broadcast into a notification: it joins the first name, optional nick and last
 * name from the extras into the localized text, and posts it only when the broadcast's branch
 * extra equals this app's branch string.
 */
package com.tech.golosomenyalka.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tech.golosomenyalka.R;

public class SocialNotificationReciever extends BroadcastReceiver {

    /**
     * Shared across receiver instances; each shown notification takes the current value, so
     * successive ones get 2, 3, 4 and do not replace each other.
     */
    public static volatile int notificationId = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String firstName = extras.getString("com.gallanex.social.notification_extra_first_name");
            String lastName = extras.getString("com.gallanex.social.notification_extra_last_name");
            String nick = extras.getString("com.gallanex.social.notification_extra_nick");

            String name;
            // An empty or absent nick gives "Ann Lee"; a nick gives "Ann Ace Lee". A missing first
            // or last name is formatted as the text null.
            if (TextUtils.isEmpty(nick)) {
                name = String.format("%s %s", firstName, lastName);
            } else {
                name = String.format("%s %s %s", firstName, nick, lastName);
            }

            String notificationText = String.format(context.getString(R.string.social_notification_text), name);
            String targetBranch = extras.getString("com.gallanex.social.notification_extra_branch");
            String currentBranch = context.getString(R.string.branch);

            // A missing branch extra makes equals(null) false, so nothing is shown.
            if (currentBranch.equals(targetBranch)) {
                if (notificationText != null) {
                    NotificationHelper.showNotification(context, notificationText, notificationId++);
                }
            }
        }
    }
}
