/*
 * Keeps SocialNotificationService running periodically. runTimer schedules an inexact repeating
 * RTC_WAKEUP alarm that fires this receiver, onReceive starts the service, and the service calls
 * runTimer again.
 */
package com.gallanex.social.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class SocialSystemAlarmReceiver extends BroadcastReceiver {
	/**
	 * In seconds: 1800, so the first trigger is half an hour after each call.
	 */
	private final static int TIMER_PERIOD = 30 * 60;

	@Override
	public void onReceive(Context context, Intent intent) {
		SocialNotificationService.startService(context);
	}

	public static void runTimer(Context context)
	{
		AlarmManager service = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		Intent i = new Intent(context, SocialSystemAlarmReceiver.class);
		// The fixed request code 0 with FLAG_CANCEL_CURRENT makes each call replace the previous
		// pending intent instead of stacking alarms.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar cal = Calendar.getInstance();

		cal.add(Calendar.SECOND, TIMER_PERIOD);
		service.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pending);
	}
}
