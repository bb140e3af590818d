/*
 * Single entry point for the host app into the social module. initialize prepares the SQL store,
 * and the activity lifecycle hooks pass straight through to VKUIHelper. The remaining methods
 * forward to PrefsSettingsHelper for the active flag, current network and authorisation flags.
 * Those are the values SocialNotificationService reads on each timer run, so writing them here
 * changes what the next run does.
 */
package com.gallanex.social.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.VKUIHelper;
import com.gallanex.social.datasource.SqlHelper;

public class SocialHelper {
    public static void initialize(Context context)
    {
        // Must be called before friend data is read or written. SocialNotifications also calls it
        // on every run.
        SqlHelper.initialize(context);
    }

	public static void onCreate(Activity activity)
	{
		VKUIHelper.onCreate(activity);
	}
	
	public static void onDestroy(Activity activity)
	{
		VKUIHelper.onDestroy(activity);
	}
	
	public static void onResume(Activity activity)
	{
		VKUIHelper.onResume(activity);
	}

    public static void onResumeMainActivity(Activity activity)
    {
    }

    public static void onPauseMainActivity(Activity activity)
    {
    }
	
	/**
	 * Passes every activity result through unchanged. The VK SDK decides which request codes it
	 * handles.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		VKUIHelper.onActivityResult(activity, requestCode, resultCode, data);
	}

	/**
	 * When this is false, SocialNotificationService does nothing except re-arm its alarm.
	 */
	public static boolean isActive(Context context)
	{
		return PrefsSettingsHelper.isActive(context);
	}
	
	public static void saveActive(boolean value, Context context)
	{
		PrefsSettingsHelper.saveActive(value, context);
	}

	/**
	 * The value decides which network SocialNotificationService refreshes. NONE and FACEBOOK skip
	 * the refresh.
	 */
	public static SocialType getCurrentSocial(Context context)
	{
		return PrefsSettingsHelper.getCurrentSocial(context);
	}

	public static void saveCurrentSocial(SocialType value, Context context)
	{
		PrefsSettingsHelper.saveCurrentSocial(value, context);
	}

	public static boolean isAuthorisationError(Context context)
	{
		return PrefsSettingsHelper.isAuthorisationError(context);
	}

	public static void saveAuthorisationError(boolean value, Context context)
	{
		PrefsSettingsHelper.saveAuthorisationError(value, context);
	}

	/**
	 * SocialNotificationService sets this flag only on the change from no error to error. It reads
	 * false until then.
	 */
	public static boolean isAuthorisationErrorFirstTime(Context context)
	{
		return PrefsSettingsHelper.isAuthorisationErrorFirstTime(context);
	}

	public static void saveAuthorisationErrorFirstTime(boolean value, Context context)
	{
		PrefsSettingsHelper.saveAuthorisationErrorFirstTime(value, context);
	}
}
