/*
 * Stand-in for the Google Analytics tracker (com.google.android.gms.analytics.Tracker), which no
 * registry serves. send() adds the tracking id, the app and the current screen name to the hit, as
 * the real tracker does, and writes the hit to the log (android.util.Log, tag "GoogleAnalytics")
 * instead of sending it.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker
{
    private static final String TAG = "GoogleAnalytics";

    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(Context context, String trackingId)
    {
        fields.put("&tid", trackingId);
        fields.put("&an", context.getPackageName());
    }

    public synchronized void setScreenName(String screenName)
    {
        fields.put("&cd", screenName);
    }

    public synchronized void send(Map<String, String> params)
    {
        Map<String, String> hit = new HashMap<String, String>(fields);
        if (params != null)
        {
            hit.putAll(params);
        }
        Log.i(TAG, "send " + hit);
    }
}
