/*
 * Saves and reads three strings used by the notification code: the server address that HttpManager
 * sends its requests to, a branch value attached to every notification broadcast, and a language
 * value. Each one is kept under its own key in a single preferences file. Values are read with an
 * empty-string fallback and saved with a synchronous commit.
 */
package com.gallanex.gcm.notifications;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsSettingsHelper
{

    /**
     * Every getter and saver here must use this same name; it is a separate file from the
     * analytics settings.
     */
    private static final String PREF_SETTINGS_FILE_NAME = "settings_gcm.xml";

    private static final String PREF_SETTINGS_SERVER = "voicechanger.gcm.notifications.server";

    private static final String PREF_SETTINGS_BRANCH = "voicechanger.gcm.notifications.branch";

    private static final String PREF_SETTINGS_LANGUAGE = "voicechanger.gcm.notifications.language";

    public static String getPrefSettingsServer(Context context)
    {
        String value = "";
        // MODE_MULTI_PROCESS asks the platform to recheck the file for changes made by other
        // processes of the app before reading.
        SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
        if (settings != null)
        {
            // Returns the empty string when unset, and HttpManager then builds its request URL
            // from that empty value, so the server should be saved before any request is made.
            value = settings.getString(PREF_SETTINGS_SERVER, "");
        }
        return value;
    }

    public static void savePrefSettingsServer(String value, Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_SETTINGS_SERVER, value);
        // commit writes synchronously and its success flag is ignored; later reads in this process
        // see the new value.
        editor.commit();
    }
    
    
    public static String getPrefSettingsBranch(Context context)
    {
        String value = "";
        SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
        if (settings != null)
        {
            value = settings.getString(PREF_SETTINGS_BRANCH, "");
        }
        return value;
    }

    public static void savePrefSettingsBranch(String value, Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_SETTINGS_BRANCH, value);
        editor.commit();
    }
    
    
    public static String getPrefSettingsLanguage(Context context)
    {
        String value = "";
        SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
        if (settings != null)
        {
            value = settings.getString(PREF_SETTINGS_LANGUAGE, "");
        }
        return value;
    }

    public static void savePrefSettingsLanguage(String value, Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_SETTINGS_LANGUAGE, value);
        editor.commit();
    }
}
