/*
 * Holds one event (an SMS, call or app install) for a popup: the phone number, body text, a time
 * in epoch milliseconds read through new Date(time), and an optional DownloadApk. getFormattedDate
 * renders that time relative to today.
 */
package com.peldabex.quickanswer;

import android.content.Context;

import com.peldabex.R;
import com.peldabex.notification.datasource.dataobjects.DownloadApk;

import java.util.Calendar;
import java.util.Date;

public class NotifyInfo {
	public String phone;
	public String body;
	public long time;
	/**
	 * Stays SMS_INCOMING unless the creator sets it, as CallMonitor does with CALL_INCOMING.
	 */
	public NotifyInfoType type = NotifyInfoType.SMS_INCOMING;
	public DownloadApk downloadApk;
		
	
	public String getFormattedDate(Context context) {
		Calendar curCalendar =  Calendar.getInstance();
		Calendar yesterdayCalendar = Calendar.getInstance();
		Calendar messageCalenar = Calendar.getInstance();
		Date curDate = new Date();
		curCalendar.setTime(curDate);
		
		// Exactly 24 hours back, so on 1 January the day-of-year and year checks match 31 December
		// of the previous year.
		long timeYesterday = curDate.getTime()-1000*60*60*24;
		
		yesterdayCalendar.setTimeInMillis(timeYesterday);
		
		messageCalenar.setTime(new Date(this.time));
		
		boolean sameDay = false;
		boolean sameYear = false;
		boolean yesterday = false;

		
		// Tested in order, so today wins over yesterday and yesterday wins over same year.
		if(curCalendar.get(Calendar.DAY_OF_YEAR) == messageCalenar.get(Calendar.DAY_OF_YEAR)
				&& curCalendar.get(Calendar.YEAR) == messageCalenar.get(Calendar.YEAR)) sameDay = true;
		else if (yesterdayCalendar.get(Calendar.DAY_OF_YEAR) == messageCalenar.get(Calendar.DAY_OF_YEAR)
				&& yesterdayCalendar.get(Calendar.YEAR) == messageCalenar.get(Calendar.YEAR)) yesterday = true;
		else if (curCalendar.get(Calendar.YEAR) == messageCalenar.get(Calendar.YEAR))	sameYear = true;
				
		
		String dateFormatted = "";
		// For example, a message at 14:05 on 3 March of this year, neither today nor yesterday,
		// becomes "3.3, 14:05"; from last year it becomes "3.3.2023, 14:05".
		if (!sameDay) {
			// Calendar.MONTH is zero-based
			if (yesterday) dateFormatted += context.getString(R.string.yesterday)+", ";
			else if (sameYear) dateFormatted += String.format("%s.%s, ", messageCalenar.get(Calendar.DAY_OF_MONTH), messageCalenar.get(Calendar.MONTH) + 1);
			else dateFormatted += String.format("%s.%s.%s, ", messageCalenar.get(Calendar.DAY_OF_MONTH), messageCalenar.get(Calendar.MONTH) + 1,messageCalenar.get(Calendar.YEAR));
		}
		// Every result ends with a zero-padded 24-hour time such as 09:07.
		dateFormatted += String.format("%02d:%02d", messageCalenar.get(Calendar.HOUR_OF_DAY), messageCalenar.get(Calendar.MINUTE));
		return dateFormatted;
	}
}
