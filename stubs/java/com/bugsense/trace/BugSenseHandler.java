/*
 * Stand-in for the BugSense crash reporter (com.bugsense.trace.BugSenseHandler), which no registry
 * serves. initAndStartSession installs a handler that logs an uncaught exception (android.util.Log,
 * tag "BugSenseHandler") and passes it on to the handler that was there before; sessions are logged.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public final class BugSenseHandler
{
    private static final String TAG = "BugSenseHandler";

    private static String apiKey;
    private static boolean handlerInstalled;

    private BugSenseHandler()
    {
    }

    public static synchronized void initAndStartSession(Context context, String key)
    {
        apiKey = key;
        if (!handlerInstalled)
        {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
            {
                @Override
                public void uncaughtException(Thread thread, Throwable ex)
                {
                    Log.e(TAG, "crash in " + thread.getName() + " key=" + apiKey, ex);
                    if (previous != null)
                    {
                        previous.uncaughtException(thread, ex);
                    }
                }
            });
            handlerInstalled = true;
        }
        Log.i(TAG, "initAndStartSession key=" + key);
    }

    public static void startSession(Context context)
    {
        Log.i(TAG, "startSession key=" + apiKey);
    }

    public static void closeSession(Context context)
    {
        Log.i(TAG, "closeSession key=" + apiKey);
    }
}
