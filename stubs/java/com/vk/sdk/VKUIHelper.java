/*
 * Stand-in for the VK SDK's activity helper (com.vk.sdk.VKUIHelper), which no registry serves. It keeps
 * the activity on top, where the SDK shows its dialogs. The stand-in's login is not an activity of its
 * own, so there is no login result to take from onActivityResult.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public class VKUIHelper
{
    private static Activity topActivity;

    public static void onCreate(Activity activity)
    {
        topActivity = activity;
    }

    public static void onResume(Activity activity)
    {
        topActivity = activity;
    }

    public static void onDestroy(Activity activity)
    {
        if (topActivity == activity)
        {
            topActivity = null;
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
    }

    public static Activity getTopActivity()
    {
        return topActivity;
    }
}
