/*
 * Broadcasts a fixed holiday greeting at most once per listed date. showDateNotifications first
 * filters on the SIM country, then matches today's month and day against the list from 10:00
 * onward. isShown and setShown keep a per-date boolean in a multi-process preferences file, and
 * both build the key through getPrefName. Checking the flag before matching and writing it before
 * the broadcast is what stops repeats on later timer runs that day.
 */
package com.gallanex.localnotifications.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.gallanex.localnotifications.R;

import java.util.Calendar;
import java.util.Date;

public class DateNotifications {
	private static final String PREF_SETTINGS_FILE_NAME = "date_notifications_settings.xml";

	public static void showDateNotifications(Context context)
	{
		TelephonyManager mgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = "";
		if (mgr != null) {
			country = mgr.getSimCountryIso();
		}

		// A missing TelephonyManager counts as a match. Otherwise only the SIM country code "ru"
		// passes, in any letter case.
		if(mgr == null || "ru".equals(country.toLowerCase())) {
			Date date = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int curDay = calendar.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based, and this zero-based value also goes into the
			// preference key. On 8 March the key is "date_notification_<year>_2_8".
			int curMonth = calendar.get(Calendar.MONTH);
			int curHour = calendar.get(Calendar.HOUR_OF_DAY);
			int curYear = calendar.get(Calendar.YEAR);

			boolean shouldNotify = false;
			String text = "";

			// Before 10:00 no branch matches and no flag is written, so a later run on the same
			// day can still send the greeting.
			if (!isShown(context, curYear, curMonth, curDay)) {
				if (curMonth == Calendar.JANUARY && curDay == 1 && curHour >= 10) {
					shouldNotify = true;
					text = context.getString(R.string.ln_1_january);
				} else if (curMonth == Calendar.FEBRUARY && curDay == 14 && curHour >= 10) {
					shouldNotify = true;
					text = context.getString(R.string.ln_14_february);
				} else if (curMonth == Calendar.FEBRUARY && curDay == 23 && curHour >= 10) {
					shouldNotify = true;
					text = context.getString(R.string.ln_23_february);
				} else if (curMonth == Calendar.MARCH && curDay == 8 && curHour >= 10) {
					shouldNotify = true;
					text = context.getString(R.string.ln_8_march);
				} else if (curMonth == Calendar.APRIL && curDay == 1 && curHour >= 10) {
					shouldNotify = true;
					text = context.getString(R.string.ln_1_april);
				} else if (curMonth == Calendar.SEPTEMBER && curDay == 1 && curHour >= 10) {
					shouldNotify = true;
					text = context.getString(R.string.ln_1_september);
				} else if (curMonth == Calendar.DECEMBER && curDay == 31 && curHour >= 10) {
					shouldNotify = true;
					text = context.getString(R.string.ln_31_december);
				}

				if (shouldNotify) {
					// The flag is saved before the broadcast is sent. A failure in sending
					// therefore still marks the date as done.
					setShown(context, curYear, curMonth, curDay);
					Notification.sendNotificationBroadcast(context, text);
				}
			}
		}
	}
	
	public static boolean isShown(Context context, int year, int month, int day)
	{
		boolean result = false;
		// A key that was never written reads as false, so every date starts unshown.
		SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
		
		if(preferences != null)
		{
			result = preferences.getBoolean(getPrefName(year, month, day), false);
		}
		
		return result;
	}
	
	public static void setShown(Context context, int year, int month, int day)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor ed = preferences.edit();
		ed.putBoolean(getPrefName(year, month, day), true);
		// commit writes synchronously. The flag is on disk before the broadcast goes out.
		ed.commit();
	}
	
	public static String getPrefName(int year, int month, int day)
	{
		return String.format("date_notification_%d_%d_%d", year, month, day);
	}
}
