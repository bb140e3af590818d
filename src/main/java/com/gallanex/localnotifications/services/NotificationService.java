/*
 * Background service behind the date greetings. Each start command re-arms the half-hour alarm,
 * then runs the date check, and returns START_STICKY so the system recreates the service after
 * killing it. The alarm receiver starts it through startService. init stores the branch that is
 * attached to every broadcast.
 */
package com.gallanex.localnotifications.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;

public class NotificationService extends Service {
    private Timer timer ;


    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }


    private void doTimerActivity()
    {
        // The alarm is re-armed before the check, so an exception there, which is swallowed below,
        // does not stop the periodic chain.
        NotificationsSystemAlarmReceiver.runTimer(this);
        try {
            DateNotifications.showDateNotifications(this);
        } catch (Exception e) {
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        doTimerActivity();

        return START_STICKY;
    }

    public static void init(String branch, Context context)
    {
        PrefsSettingsHelper.savePrefSettingsBranch(branch, context);
    }


    public static void startService(Context context)
    {
        Intent service = new Intent(context, NotificationService.class);
        context.startService(service);
    }
}
