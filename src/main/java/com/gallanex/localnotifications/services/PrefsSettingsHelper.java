/*
 * Holds the one branch string in "settings_gcm.xml". NotificationService.init writes it and
 * Notification.sendNotificationBroadcast reads it for every broadcast. A read before any save
 * returns an empty string. The save commits synchronously.
 */
package com.gallanex.localnotifications.services;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsSettingsHelper {
    private static final String PREF_SETTINGS_FILE_NAME = "settings_gcm.xml";

    private static final String PREF_SETTINGS_BRANCH = "voicechanger.gcm.notifications.branch";

    public static String getPrefSettingsBranch(Context context)
    {
        String value = "";
        SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);

        if(preferences != null)
        {
            value = preferences.getString(PREF_SETTINGS_BRANCH, "");
        }

        return value;
    }

    public static void savePrefSettingsBranch(String value, Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(PREF_SETTINGS_BRANCH, value);
        ed.commit();
    }
}
