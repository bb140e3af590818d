/*
 * Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent), which no registry serves.
 * It keeps the session count per process and writes every session call and event to the log
 * (android.util.Log, tag "FlurryAgent") instead of sending them to Flurry.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent
{
    private static final String TAG = "FlurryAgent";

    private static String apiKey;
    private static int openSessions;

    private FlurryAgent()
    {
    }

    public static synchronized void onStartSession(Context context, String key)
    {
        apiKey = key;
        openSessions++;
        Log.i(TAG, "onStartSession key=" + key + " sessions=" + openSessions);
    }

    public static synchronized void onEndSession(Context context)
    {
        if (openSessions > 0)
        {
            openSessions--;
        }
        Log.i(TAG, "onEndSession sessions=" + openSessions);
    }

    public static synchronized void logEvent(String eventId)
    {
        Log.i(TAG, "logEvent " + eventId + " key=" + apiKey);
    }

    public static synchronized void logEvent(String eventId, Map<String, String> parameters)
    {
        Log.i(TAG, "logEvent " + eventId + " " + parameters + " key=" + apiKey);
    }
}
