/*
 * Builds and posts a status-bar notification whose custom layout shows the given message beside
 * the app icon; tapping it opens LogoActivity and removes it. Posting with an id already showing
 * replaces that notification instead of adding a second one.
 */
package com.tech.golosomenyalka.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.activity.LogoActivity;

public class NotificationHelper {

    public static void showNotification(Context context, String msg, int notificationId) {

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int icon = R.drawable.ic_peldabex;

        Intent notificationIntent = new Intent(context, LogoActivity.class);

        // Request code 0 with no flags, so every call yields an equal PendingIntent for the same
        // LogoActivity intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
        contentView.setTextViewText(R.id.notification_text, msg);
        contentView.setImageViewResource(R.id.notification_icon, R.drawable.ic_peldabex);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setContent(contentView);

        Notification notification  = builder.build();
        // The custom view is set on the built notification as well as through the builder, so the
        // posted object carries it either way.
        notification.contentView = contentView;
       notificationManager.notify(notificationId, notification);
    }

}
