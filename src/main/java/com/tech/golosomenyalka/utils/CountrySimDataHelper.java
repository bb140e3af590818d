package com.tech.golosomenyalka.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.peldabex.notification.CountrySimData;
import com.tech.golosomenyalka.R;

public class CountrySimDataHelper {

    /**
     * countryID is the SIM's country code in lower case, for example "ru"; empty without a SIM.
     */
    public static CountrySimData getCountrySimData(Context context) {
        CountrySimData countrySimData = new CountrySimData();
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tel != null ? tel.getSimCountryIso() : null;
        if (country != null) {
            countrySimData.countryID = country.toLowerCase();
        }
        return countrySimData;
    }

    /**
     * The data server's address, from R.string.url_data_server.
     */
    public static String getServerUrl(Context context) {
        return context.getString(R.string.url_data_server);
    }
}
