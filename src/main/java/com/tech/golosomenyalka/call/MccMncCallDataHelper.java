package com.tech.golosomenyalka.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tech.golosomenyalka.utils.SerializeHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Stores call data per network operator in private preferences and falls back to built-in price
 * tables when nothing is stored.
 */
public class MccMncCallDataHelper {
    private static final String PREF_CALL_DATA = "call_data";
    private static final String PREF_SETTINGS_FILE_NAME = "mcc_mnc_calldata.xml";
    public static String DEFAULT_NUMBER = "4449";

    /**
     * getNetworkOperator can return an empty string when no network is registered; that case still
     * resolves to a default.
     */
    public static MccMncCallData getMccMncCallData(Context context) {
        String mccMnc = "";
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tel != null) {
            mccMnc = tel.getNetworkOperator();
        }

        return getMccMncCallData(mccMnc, context);
    }

    /**
     * The table default comes first, so a missing, empty or unreadable stored entry, including a
     * stored object of the wrong class, still yields a result.
     */
    private static MccMncCallData getMccMncCallData(String mccMnc, Context context) {
        MccMncCallData mccMncCallData = getDefaultMccMncCallData(mccMnc, context);
        try {
            SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
            String key = getMccMncKey(mccMnc);

            if (settings != null) {
                String mccMncString = settings.getString(key, null);
                if (!TextUtils.isEmpty(mccMncString)) {
                    mccMncCallData = (MccMncCallData) SerializeHelper.stringToObject(mccMncString);
                }
            }
        } catch (Exception ex) {
        }

        return mccMncCallData;
    }

    /**
     * A null value is ignored. apply() writes asynchronously, so a read right after this call
     * still sees the new value through the same preferences object.
     */
    public static void saveMccMncCallData(MccMncCallData mccMncCallData, String mccMnc, Context context) {
        if (mccMncCallData != null) {
            String key = getMccMncKey(mccMnc);
            SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, SerializeHelper.objectToString(mccMncCallData));
            editor.apply();
        }
    }

    /**
     * Reads and writes must both build keys here. Example: operator "25001" gives key
     * "call_data25001".
     */
    private static String getMccMncKey(String mccMnc) {
        return PREF_CALL_DATA + mccMnc;
    }

    /**
     * The operator string is taken as a three-digit country code followed by the network code.
     * Strings shorter than three characters throw in substring, are caught, and keep price 15000.
     */
    private static MccMncCallData getOldPrice(String mccMnc) {
        int price = 15000;
        try {
            if (mccMnc != null) {
                String mcc = mccMnc.substring(0, 3);
                String mnc = mccMnc.substring(3);

                // Any country code other than "250" keeps price 15000.
                if ("250".equals(mcc)) {

                    // The network code is first mapped to a row index, then the row to a price.
                    // Codes not listed stay at -1 and get 15000 through the default branch.
                    // Example: "25001" gives row 0 and price 10160.
                    int section = -1;
                    switch (mnc) {
                        case "01":
                            section = 0;
                            break;
                        case "03":
                            section = 1;
                            break;
                        case "05":
                            section = 2;
                            break;
                        case "06":
                            section = 3;
                            break;
                        case "07":
                            section = 4;
                            break;
                        case "09":
                            section = 5;
                            break;
                        case "12":
                            section = 6;
                            break;
                        case "13":
                            section = 7;
                            break;
                        case "15":
                            section = 8;
                            break;
                        case "16":
                            section = 9;
                            break;
                        case "17":
                            section = 10;
                            break;
                        case "19":
                            section = 11;
                            break;
                        case "35":
                            section = 12;
                            break;
                        case "50":
                            section = 13;
                            break;
                        default:
                            break;
                    }

                    switch (section) {
                        case 0:
                            price = 10160;
                            break;
                        case 1:
                            price = 11747;
                            break;
                        case 2:
                            price = 10620;
                            break;
                        case 3:
                            price = 10620;
                            break;
                        case 4:
                            price = 12400;
                            break;
                        case 5:
                            price = 10620;
                            break;
                        case 6:
                            price = 10502;
                            break;
                        case 7:
                            price = 10714;
                            break;
                        case 8:
                            price = 12400;
                            break;
                        case 9:
                            price = 10232;
                            break;
                        case 10:
                            price = 12399;
                            break;
                        case 11:
                            price = 9000;
                            break;
                        case 12:
                            price = 10500;
                            break;
                        case 13:
                            price = 10160;
                            break;
                        default:
                            price = 15000;
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return new MccMncCallData(MccMncCallDataHelper.DEFAULT_NUMBER, price);
    }

    /**
     * Same scheme as getOldPrice, but codes "01" and "50" are absent, so "25001" gives 15000 here
     * while the old table gives 10160.
     */
    private static MccMncCallData getNewPrice(String mccMnc) {
        int price = 15000;
        try {
            if (mccMnc != null) {
                String mcc = mccMnc.substring(0, 3);
                String mnc = mccMnc.substring(3);

                if ("250".equals(mcc)) {
                    int section = -1;
                    switch (mnc) {
                        case "03":
                            section = 0;
                            break;
                        case "05":
                            section = 1;
                            break;
                        case "06":
                            section = 2;
                            break;
                        case "07":
                            section = 3;
                            break;
                        case "09":
                            section = 4;
                            break;
                        case "12":
                            section = 5;
                            break;
                        case "13":
                            section = 6;
                            break;
                        case "15":
                            section = 7;
                            break;
                        case "16":
                            section = 8;
                            break;
                        case "17":
                            section = 9;
                            break;
                        case "19":
                            section = 10;
                            break;
                        case "35":
                            section = 11;
                            break;
                        default:
                            break;
                    }

                    switch (section) {
                        case 0:
                            price = 11747;
                            break;
                        case 1:
                            price = 10620;
                            break;
                        case 2:
                            price = 10620;
                            break;
                        case 3:
                            price = 12400;
                            break;
                        case 4:
                            price = 10620;
                            break;
                        case 5:
                            price = 10502;
                            break;
                        case 6:
                            price = 10714;
                            break;
                        case 7:
                            price = 12400;
                            break;
                        case 8:
                            price = 10232;
                            break;
                        case 9:
                            price = 12399;
                            break;
                        case 10:
                            price = 9000;
                            break;
                        case 11:
                            price = 10500;
                            break;
                        default:
                            price = 15000;
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return new MccMncCallData(MccMncCallDataHelper.DEFAULT_NUMBER, price);
    }

    // Prices before 1 March 2016 use the old table, later ones the new table
    public static MccMncCallData getDefaultMccMncCallData(String mccMnc, Context context) {
        Calendar calendar = new GregorianCalendar(2016, Calendar.MARCH, 1);
        long calendarTime = calendar.getTime().getTime();

        Date curDate = new Date();
        long currentTime = curDate.getTime();

        // The comparison uses the device clock, so changing the system time changes which table is
        // used.
        if (currentTime < calendarTime) {
            return getOldPrice(mccMnc);
        } else {
            return getNewPrice(mccMnc);
        }
    }
}
