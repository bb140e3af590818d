/*
 * Keeps NotificationService running periodically. runTimer schedules an inexact repeating
 * RTC_WAKEUP alarm aimed at this receiver, and onReceive starts the service, which calls runTimer
 * again.
 */
package com.gallanex.localnotifications.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class NotificationsSystemAlarmReceiver extends BroadcastReceiver {
    /**
     * In seconds: 30 * 60 = 1800. The first trigger is therefore half an hour after each call.
     */
    private final static int TIMER_PERIOD = 30 * 60;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationService.startService(context);
    }

    public static void runTimer(Context context)
    {
        AlarmManager service = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, NotificationsSystemAlarmReceiver.class);
        // The request code is always 0, and FLAG_CANCEL_CURRENT replaces the earlier pending
        // intent. Repeated calls therefore reschedule a single alarm instead of adding new ones.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar cal = Calendar.getInstance();

        cal.add(Calendar.SECOND, TIMER_PERIOD);
        service.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pending);
    }


}
