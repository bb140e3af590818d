/*
 * Broadcasts one notification per friend whose stored month and day equal today's, from 10:00
 * onward. Each notified friend gets today's date added to its shown record and is saved again.
 * Later runs the same day see that record and skip the friend, so each friend is notified at most
 * once per day.
 */
package com.gallanex.social.common;

import android.content.Context;

import com.gallanex.social.datasource.SqlHelper;
import com.gallanex.social.datasource.dataobjects.Friends;
import com.gallanex.social.datasource.sqlworkers.FriendsSqlWorker;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SocialNotifications {
	private static final String PREF_SETTINGS_FILE_NAME = "date_notifications_settings.xml";
	
	public static void showSocialNotification(Context context)
	{
        SqlHelper.initialize(context);

		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int curDay = calendar.get(Calendar.DAY_OF_MONTH);
		// The +1 makes the month one-based, so March is 3. This one value is used both in the
		// query and in the shown record, so the two stay consistent.
		int curMonth = calendar.get(Calendar.MONTH) + 1;
		int curHour = calendar.get(Calendar.HOUR_OF_DAY);
		int curYear = calendar.get(Calendar.YEAR);

        // Before 10:00 nothing is loaded or recorded. The first run after 10:00 sends the day's
        // notifications.
        if(curHour >= 10)
        {
            FriendsSqlWorker worker = new FriendsSqlWorker();

            List<Friends> friendsList = worker.loadListByBDate(curMonth, curDay);

            for(Friends friend: friendsList)
            {
                if(!friend.wasShown(curYear, curMonth, curDay))
                {
                    Notification.sendNotificationBroadcast(context, friend.getFirst_name(), friend.getLast_name(), friend.getNickname());

                    // The shown date is recorded and saved only after the broadcast is sent, one
                    // friend at a time.
                    friend.addShown(curYear, curMonth, curDay);

                    worker.saveToDB(friend);
                }
            }
        }
	}
}
