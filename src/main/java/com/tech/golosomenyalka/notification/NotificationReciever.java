package com.tech.golosomenyalka.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tech.golosomenyalka.R;

/**
 * Shows the text of a date notification (com.gallanex.localnotifications) or of a push message
 * (com.gallanex.gcm.notifications). Both broadcasts carry the text and the sender's branch.
 */
public class NotificationReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String notificationText;
            String targetBranch;
            if (com.gallanex.gcm.notifications.Notification.GCM_NOTIFICATION_BROADCAST.equals(intent.getAction())) {
                notificationText = extras.getString(com.gallanex.gcm.notifications.Notification.NOTIFICATION_EXTRA);
                targetBranch = extras.getString(com.gallanex.gcm.notifications.Notification.NOTIFICATION_EXTRA_BRANCH);
            } else {
                notificationText = extras.getString(com.gallanex.localnotifications.services.Notification.NOTIFICATION_EXTRA);
                targetBranch = extras.getString(com.gallanex.localnotifications.services.Notification.NOTIFICATION_EXTRA_BRANCH);
            }
            String currentBranch = context.getString(R.string.branch);

            // Same rule as SocialNotificationReciever: shown only when the sender's branch equals
            // this build's branch. The id counter is shared with it, so no notification replaces
            // another.
            if (currentBranch.equals(targetBranch) && !TextUtils.isEmpty(notificationText)) {
                NotificationHelper.showNotification(context, notificationText, SocialNotificationReciever.notificationId++);
            }
        }
    }
}
