package com.tech.golosomenyalka.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tech.golosomenyalka.Constants;
import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.activity.CallFromType;

/**
 * The values the server gave for calling (the service number, its cost per minute and the
 * currency), kept in the "voicechanger" preferences, and the build's branch.
 */
public class ParamsHelper {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(Constants.SHARED_PREFS_TAG, Context.MODE_PRIVATE);
    }

    public static String getBranch(Context context) {
        return context.getString(R.string.branch);
    }

    public static void savePhoneNumber(Context context, String number) {
        getPrefs(context).edit().putString(Constants.PHONE_NUMBER_KEY, number).commit();
    }

    /**
     * The service number that is dialled, or null when the server has not given one.
     */
    public static String getPhoneNumber(Context context) {
        return getPrefs(context).getString(Constants.PHONE_NUMBER_KEY, null);
    }

    /**
     * The same service number, for showing to the user; null when there is none.
     */
    public static String getPhoneNumberForShow(Context context) {
        return getPhoneNumber(context);
    }

    /**
     * The cost is in hundredths of the currency, so 150 is 1.50.
     */
    public static void saveCallCost(Context context, long callCost) {
        getPrefs(context).edit().putLong(Constants.CALL_COST_KEY, callCost).commit();
    }

    /**
     * 0 when no cost was saved.
     */
    public static Long getCallCost(Context context) {
        return getPrefs(context).getLong(Constants.CALL_COST_KEY, 0);
    }

    public static void saveCurrency(Context context, String currency) {
        getPrefs(context).edit().putString(Constants.CURRENCY_KEY, currency).commit();
    }

    public static String getCurrency(Context context) {
        return getPrefs(context).getString(Constants.CURRENCY_KEY, null);
    }

    /**
     * The first field of the paid SMS body: tells the server where the call was started, one code
     * for each CallFromType ("1" for USUAL, "2" for CONTACTS, "3" for BANNER_CLICK, "4" for
     * QUICK_ANSWER).
     */
    public static String getChannelCode(Context context, CallFromType callFromType) {
        return String.valueOf(callFromType.ordinal() + 1);
    }
}
