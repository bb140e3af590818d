/*
 * Stand-in for Google Analytics of Google Play services (com.google.android.gms.analytics.GoogleAnalytics),
 * which no registry serves: one instance per process that makes trackers; their hits go to the log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context)
    {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new GoogleAnalytics(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public Tracker newTracker(String trackingId)
    {
        return new Tracker(context, trackingId);
    }
}
