package com.peldabex;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the service phone number and the name of the banner file (an asset) for the SDK
 * notification. Stored in preferences, because the notification alarm may fire in a new process.
 */
public class VoicechangerSdkHelper {

	private static final String PREFS_NAME = "peldabex_sdk";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_BANNER_FILE_NAME = "banner_file_name";

	public static void init(String phone, String bannerFileName, Context context)
	{
		getPrefs(context).edit()
				.putString(KEY_PHONE, phone)
				.putString(KEY_BANNER_FILE_NAME, bannerFileName)
				.commit();
	}

	public static String getPhone(Context context)
	{
		return getPrefs(context).getString(KEY_PHONE, null);
	}

	public static String getBannerFileName(Context context)
	{
		return getPrefs(context).getString(KEY_BANNER_FILE_NAME, null);
	}

	private static SharedPreferences getPrefs(Context context)
	{
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
