/*
 * Saves and reads three string keys for analytics services in one preferences file, with one
 * getter and one saver for each key. Getters return the empty string when nothing was saved.
 * Savers overwrite the previous value and write it out synchronously. AnalyticsHelper.init fills
 * the file, and the Flurry session, Google Analytics tracker and crash-reporting helpers read it
 * back.
 */
package com.gallanex.common.libs.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsSettingsHelper
{

    /**
     * Every getter and saver here must use this same name, or they would read and write separate
     * stores.
     */
    private static final String PREF_SETTINGS_FILE_NAME = "settings_analytics.xml";

    private static final String PREF_SETTINGS_FLURRRY = "com.gallanex.common.libs.analytics.flurry";
    
    private static final String PREF_SETTINGS_BUGSENSE = "com.gallanex.common.libs.analytics.bugsense";
    
    private static final String PREF_SETTINGS_GA = "com.gallanex.common.libs.analytics.ga";

    
    public static String getFlurry(Context context)
    {
        String value = "";
        // MODE_MULTI_PROCESS asks the platform to recheck the file for changes made by another
        // process of the app before reading.
        SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
        if (settings != null)
        {
        	// A missing key gives the empty-string default, and callers pass that on unchanged to
        	// the services.
        	value = settings.getString(PREF_SETTINGS_FLURRRY, "");
        }
        return value;
    }

    public static void saveFlurry(String value, Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_SETTINGS_FLURRRY, value);
        // commit blocks until the write finishes on the calling thread, so a getter called right
        // after sees the new value; its boolean result is ignored.
        editor.commit();
    }
    
    
    public static String getBugsense(Context context)
    {
        String value = "";
        SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
        if (settings != null)
        {
        	value = settings.getString(PREF_SETTINGS_BUGSENSE, "");
        }
        return value;
    }

    public static void saveBugsense(String value, Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_SETTINGS_BUGSENSE, value);
        editor.commit();
    }
    
    
    public static String getGA(Context context)
    {
        String value = "";
        SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
        if (settings != null)
        {
        	value = settings.getString(PREF_SETTINGS_GA, "");
        }
        return value;
    }

    public static void saveGA(String value, Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_SETTINGS_GA, value);
        editor.commit();
    }
}
