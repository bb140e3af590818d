/*
 * Keeps per-device call state in the "voicechanger" preferences behind one eagerly created
 * instance, with each save written by commit and each read returning what the last save stored.
 * Every access fetches the preferences through VoicechangerApplication.getContext, so the
 * application context has to be available before the first call on the instance.
 */
package com.tech.golosomenyalka.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tech.golosomenyalka.Constants;
import com.tech.golosomenyalka.activity.CallFromType;

/**
 * The server cookie and the last call made (number, preset code, where it was started from),
 * kept in the "voicechanger" preferences so a recall can repeat it.
 */
public class RegistrationHelper {

    private static final RegistrationHelper instance = new RegistrationHelper();

    private RegistrationHelper() {
    }

    public static RegistrationHelper getInstance() {
        return instance;
    }

    private SharedPreferences getPrefs() {
        // The preferences are looked up on every call rather than kept in a field, so nothing is
        // read while the instance is being created.
        return VoicechangerApplication.getContext().getSharedPreferences(Constants.SHARED_PREFS_TAG, Context.MODE_PRIVATE);
    }

    public void saveCookie(String cookie) {
        getPrefs().edit().putString(Constants.COOKIE_KEY, cookie).commit();
    }

    public String getCookie() {
        return getPrefs().getString(Constants.COOKIE_KEY, null);
    }

    public void saveLastNumber(String number) {
        getPrefs().edit().putString(Constants.LAST_NUMBER_KEY, number).commit();
    }

    public String getLastNumber() {
        return getPrefs().getString(Constants.LAST_NUMBER_KEY, null);
    }

    /**
     * The preset code, as PresetsHelper.getPresetCode gives it.
     */
    public void saveLastPreset(String presetCode) {
        getPrefs().edit().putString(Constants.LAST_PRESET_KEY, presetCode).commit();
    }

    public String getLastPreset() {
        return getPrefs().getString(Constants.LAST_PRESET_KEY, null);
    }

    public void saveLastCallFromType(CallFromType callFromType) {
        // The enum is stored by its name. A null type is put as null, which SharedPreferences
        // treats as removing the key, so the next read falls back to USUAL.
        getPrefs().edit().putString(Constants.LAST_CALL_FROM_TYPE, callFromType == null ? null : callFromType.name()).commit();
    }

    /**
     * USUAL when none was saved.
     */
    public CallFromType getLastCallFromType() {
        String name = getPrefs().getString(Constants.LAST_CALL_FROM_TYPE, null);
        // A stored name that matches no CallFromType constant makes valueOf throw
        // IllegalArgumentException.
        return name == null ? CallFromType.USUAL : CallFromType.valueOf(name);
    }

    public void setNeedSendNumber(boolean needSendNumber) {
        getPrefs().edit().putBoolean(Constants.NEED_SEND_NUM_KEY, needSendNumber).commit();
    }
}
