package com.peldabex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.peldabex.quickanswer.NotifyInfo;
import com.peldabex.quickanswer.QuickAnswerPopupFactory;

/**
 * Background service started by Presets and Settings. It keeps the quick-answer and notification
 * switches; SmsMonitor and CallMonitor read them and hand their popups to showPopup.
 */
public class VoicechangerBackgroundService extends Service {

	private static final String PREF_SETTINGS_FILE_NAME = "voicechanger_service.xml";
	private static final String PREF_ACTIVATED = "activated";
	private static final String PREF_QUICK_ANSWER = "quick_answer_turned_on";
	private static final String PREF_NOTIFICATION = "notification_turned_on";

	@Override
	public void onCreate() {
		super.onCreate();
		getSettings(this).edit().putBoolean(PREF_ACTIVATED, true).commit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static SharedPreferences getSettings(Context context) {
		return context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
	}

	/**
	 * True once the service has started.
	 */
	public static boolean isActivated(Context context) {
		return getSettings(context).getBoolean(PREF_ACTIVATED, false);
	}

	/**
	 * Off until the user turns it on in Settings, which first asks for the permissions it needs.
	 */
	public static boolean isQuickAnswerTurnedOn(Context context) {
		return getSettings(context).getBoolean(PREF_QUICK_ANSWER, false);
	}

	public static void turnQuickAnswerOn(Context context) {
		getSettings(context).edit().putBoolean(PREF_QUICK_ANSWER, true).commit();
	}

	/**
	 * Also removes the popups still shown.
	 */
	public static void turnQuickAnswerOff(Context context) {
		getSettings(context).edit().putBoolean(PREF_QUICK_ANSWER, false).commit();
		QuickAnswerPopupFactory.deleteAll();
	}

	public static boolean isNotificationTurnedOn(Context context) {
		return getSettings(context).getBoolean(PREF_NOTIFICATION, true);
	}

	public static void turnNotificationOn(Context context) {
		getSettings(context).edit().putBoolean(PREF_NOTIFICATION, true).commit();
	}

	public static void turnNotificationOff(Context context) {
		getSettings(context).edit().putBoolean(PREF_NOTIFICATION, false).commit();
	}

	/**
	 * Popups are windows, so they are made on the main thread.
	 */
	public static void showPopup(final Context context, final NotifyInfo notifyInfo) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				QuickAnswerPopupFactory.showPopup(context, notifyInfo);
			}
		});
	}
}
