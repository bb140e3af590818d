/*
 * Persists per-popup screen positions, the last phone state and the last incoming number in one
 * preferences file opened in multi-process mode. X and Y are stored under keys built from a base
 * key and the popup position, and unsaved positions fall back to defaults computed from the popup
 * padding and the default image width. The phone state and number are also cached in public static
 * fields, so after the first load or a save in this process, loads return the cached value without
 * rereading the file.
 */
package com.peldabex.quickanswer;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

public class QuickAnswerSettingsHelper {

	private static final String PREF_SETTINGS_FILE_NAME = "quicksettings.xml";
	/**
	 * The stored key strings must keep their exact spelling, or values saved earlier are no longer
	 * found.
	 */
	private static final String PREF_SETTINGS_LAST_X = "laxt_x";
	private static final String PREF_SETTINGS_LAST_Y = "laxt_y";
	private static final String PREF_SETTINGS_LAST_PHONE_STATE = "last_phone_state";
	private static final String PREF_SETTINGS_LAST_INCOMING_NUMBER = "last_incomint_number";

	public static String lastPhoneState = null;
	/**
	 * Public cache shared with other classes; null means not loaded yet.
	 */
	public static String lastIncomingNumbe = null;
	
	/**
	 * Save x
	 * 
	 * @param x : new position
	 * @param position : number of popup
	 */
	public static void saveLastX(int x, int position, Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		// Example: position 2 stores under the key "laxt_x+2", so each popup keeps its own X.
		editor.putInt(String.format("%s+%d", PREF_SETTINGS_LAST_X, position), x);
		// commit writes synchronously, so the value is on disk when the method returns.
		editor.commit();
	}

	/**
	 * Load x
	 * 
	 * @param position : number of popup
	 */
	public static int loadLastX(Context context, int position) {
		SharedPreferences settings = context.getSharedPreferences(
				PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
		int result = 0;
		if (settings != null) {
			// If no X was saved for this position, the computed default is returned instead.
			result = settings.getInt(String.format("%s+%d", PREF_SETTINGS_LAST_X,
					position), getDefaultPositionX(context, position));
		}
		return result;
	}
	
	/**
	 * Get default X position 
	 * @param position : number of popup
	 * @return result new position
	 */
	public static int getDefaultPositionX(Context context, int position) {
		// Example: padding 10, image width 60, position 2 gives 10 + 120 + 20 = 150; each slot is
		// one image width plus one padding after a leading padding.
		return QuickAnswerPopup.getPadding(context) +
				QuickAnswerPopupFactory.getContactDefaultImage(context).getWidth() * position + 
				QuickAnswerPopup.getPadding(context) * position;
	}
	
	/**
	 * Save phone state
	 */
	public static void saveLastPhoneState(String phoneState, Context context) {
		
		// The cache is updated first, so later loads in this process return it without reading the
		// file.
		lastPhoneState = phoneState;
		
		SharedPreferences settings = context.getSharedPreferences(
				PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_SETTINGS_LAST_PHONE_STATE, phoneState);
		editor.commit();
	}

	/**
	 * Load phone state
	 */
	public static String loadLastPhoneState(Context context) {
		// Once cached, the value is not reread, so a value saved by another process is not seen
		// here; IDLE is the default when nothing was saved.
		if (lastPhoneState == null) {
			SharedPreferences settings = context
					.getSharedPreferences(PREF_SETTINGS_FILE_NAME,
							Context.MODE_MULTI_PROCESS);
			if (settings != null) {
				lastPhoneState = settings.getString(
						PREF_SETTINGS_LAST_PHONE_STATE, TelephonyManager.EXTRA_STATE_IDLE);
				return lastPhoneState;
			} else {
				lastPhoneState = TelephonyManager.EXTRA_STATE_IDLE;
			}
		}
		return lastPhoneState;
	}

	/**
	 * Save phone number
	 */
	public static void saveLastIncomintNumber(String phoneNumber,
			Context context) {
		lastIncomingNumbe = phoneNumber;
		SharedPreferences settings = context.getSharedPreferences(
				PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_SETTINGS_LAST_INCOMING_NUMBER, phoneNumber);
		editor.commit();
	}

	/**
	 * Load phone number
	 */
	public static String loadLastIncomintNumber(Context context) {
		// Same caching as the phone state; the default is an empty string.
		if (lastIncomingNumbe == null) {
			SharedPreferences settings = context.getSharedPreferences(
					PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
			if (settings != null) {
				lastIncomingNumbe = settings.getString(
						PREF_SETTINGS_LAST_INCOMING_NUMBER, "");
			} else {
				lastIncomingNumbe = "";
			}
		}
		return lastIncomingNumbe;
	}

	/**
	 * Save Y
	 * 
	 * @param y : new position
	 * @param position : number of popup
	 */
	public static void saveLastY(int y, int position, Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(String.format("%s+%d", PREF_SETTINGS_LAST_Y, position), y);
		editor.commit();
	}

	/**
	 * Load Y
	 * 
	 * @param position : number of popup
	 */
	public static int loadLastY(Context context, int position) {
		SharedPreferences settings = context.getSharedPreferences(
				PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
		int result = 0;
		if (settings != null) {
			result = settings.getInt(String.format("%s+%d", PREF_SETTINGS_LAST_Y,
					position), getDefaultPositionY(context, position));
		}
		return result;
	}
	
	/**
	 * Get default Y position 
	 * @param position : number of popup
	 * @return result new position
	 */
	public static int getDefaultPositionY(Context context, int position) {
		// Every position gets the same default Y, the padding, so default popups line up in one
		// row.
		return QuickAnswerPopup.getPadding(context);
	}
}
