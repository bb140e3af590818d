/*
 * Key names for the SharedPreferences file named by SHARED_PREFS_TAG, plus the folder and file
 * name used for an update download. Each value is the stored key itself, so changing a string
 * makes anything saved under the old key unreachable. OWN_NUMBER_KEY ("number") and
 * PHONE_NUMBER_KEY ("phone_number") are separate entries, and neither value may be reused by
 * another constant without the two sharing one stored value.
 */
package com.tech.golosomenyalka;

public class Constants {
	public static final String SHARED_PREFS_TAG = "voicechanger";
	public static final String CLIENT_ID_KEY = "client_id";
	public static final String COOKIE_KEY = "cookie";
	public static final String APP_NEW_VERSION_KEY = "new_version";
	public static final String APP_BLOCKED_KEY = "blocked";
	public static final String REGISTRATION_STATUS_KEY = "registration_status";
	public static final String REGISTRATION_FIRST_TIME = "registration_first_time";
	public static final String PHONE_NUMBER_KEY = "phone_number";
	public static final String CALL_COST_KEY = "call_cost";
	public static final String CURRENCY_KEY = "currency";
	public static final String WEBSITE = "website";
	public static final String SMS_CALL = "sms_call";
	public static final String NEED_RECALL = "need_recall";
	public static final String FIRST_CALL_KEY = "first_call";
	public static final String FIRST_START_KEY = "first_start";
	public static final String LAST_PRESET_KEY = "last_preset_key";
	public static final String LAST_NUMBER_KEY = "last_number_key";
	public static final String OWN_NUMBER_KEY = "number";
	/**
	 * These last two are a path and a file name, not preference keys.
	 */
	public static final String PATH_TO_UPDATE = "/voicechanger/";
	public static final String UPDATE_NAME = "voicechanger.apk";
    public static final String NEED_SEND_NUM_KEY = "need_send_num_key";
	public static final String LAST_CALL_FROM_TYPE = "last_call_from_type";
	public static final String NEED_SHOW_ALERT_SEND_SMS = "need_show_alert_send_sms";
}
