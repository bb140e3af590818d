/*
 * Stores the social module's state in "settings_social.xml". That state is the branch, an active
 * flag, the current network, an authorisation-error flag and a first-time-error flag. Every getter
 * opens the file in MODE_MULTI_PROCESS and falls back to "", false or NONE when the key is absent.
 * Every setter commits synchronously, so the value is on disk before the call returns.
 * SocialHelper forwards to these methods, and SocialNotificationService reads and writes them on
 * each timer run.
 */
package com.gallanex.social.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsSettingsHelper {
	private static final String PREF_SETTINGS_BRANCH = "com.gallanex.social.branch";
	private static final String PREF_SETTINGS_ACTIVE = "com.gallanex.social.active";
	private static final String PREF_SETTINGS_CUR_SOCIAL_WORK = "com.gallanex.social.cur_social_work";
	/**
	 * SocialNotificationService sets this true when a VK update fails while online. It clears it
	 * after a successful VK or Odnoklassniki update.
	 */
	private static final String PREF_SETTINGS_AUTHORISATION_ERROR = "com.gallanex.social.authorisation_error";
	/**
	 * The service sets this true only when the error flag was false just before, that is, on the
	 * change from no error to error. The service itself never resets it.
	 */
	private static final String PREF_SETTINGS_AUTHORISATION_ERROR_FIRST_TIME = "com.gallanex.social.authorisation_error_first_time";
	
	private static final String PREF_SETTINGS_FILE_NAME = "settings_social.xml";
	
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
	
	public static boolean isActive(Context context)
	{
		boolean value = false;
		SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
		
		if(preferences != null)
		{
			value = preferences.getBoolean(PREF_SETTINGS_ACTIVE, false);
		}
		
		return value;
	}
	
	public static void saveActive(boolean value, Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor ed = preferences.edit();
		ed.putBoolean(PREF_SETTINGS_ACTIVE, value);
		// Setters use commit rather than apply. The service, possibly in another process, sees the
		// new value on its next read.
		ed.commit();
	}
	
	public static boolean isAuthorisationError(Context context)
	{
		boolean value = false;
		SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
		
		if(preferences != null)
		{
			value = preferences.getBoolean(PREF_SETTINGS_AUTHORISATION_ERROR, false);
		}
		
		return value;
	}
	
	public static void saveAuthorisationError(boolean value, Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor ed = preferences.edit();
		ed.putBoolean(PREF_SETTINGS_AUTHORISATION_ERROR, value);
		ed.commit();
	}
	
	public static boolean isAuthorisationErrorFirstTime(Context context)
	{
		boolean value = false;
		SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
		
		if(preferences != null)
		{
			value = preferences.getBoolean(PREF_SETTINGS_AUTHORISATION_ERROR_FIRST_TIME, false);
		}
		
		return value;
	}
	
	public static void saveAuthorisationErrorFirstTime(boolean value, Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor ed = preferences.edit();
		ed.putBoolean(PREF_SETTINGS_AUTHORISATION_ERROR_FIRST_TIME, value);
		ed.commit();
	}

	public static SocialType getCurrentSocial(Context context)
	{
		SocialType socialType = SocialType.NONE;
		SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);

		if(preferences != null)
		{
			// The network is stored by enum constant name, with "NONE" as the default when nothing
			// was saved.
			String value = preferences.getString(PREF_SETTINGS_CUR_SOCIAL_WORK, SocialType.NONE.toString());
			try
			{
				// A stored name that matches no constant makes valueOf throw
				// IllegalArgumentException. That is caught here, and the method returns NONE.
				socialType = SocialType.valueOf(value);
			}
			catch(Exception ex)
			{
			}
		}

		return socialType;
	}

	public static void saveCurrentSocial(SocialType socialType, Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor ed = preferences.edit();
		// SocialType does not override toString, so this writes the constant name, which is what
		// valueOf reads back.
		ed.putString(PREF_SETTINGS_CUR_SOCIAL_WORK, socialType.toString());
		ed.commit();
	}
}
