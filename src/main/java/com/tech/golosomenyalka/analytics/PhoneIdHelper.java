package com.tech.golosomenyalka.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.tech.golosomenyalka.Constants;

import java.util.UUID;

/**
 * A stable id of this device: its ANDROID_ID, or, where that is missing, a random id made once and
 * kept in the "voicechanger" preferences.
 */
public class PhoneIdHelper {

    private static final String DEVICE_ID_KEY = "device_id";

    public static synchronized String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences prefs = context.getSharedPreferences(Constants.SHARED_PREFS_TAG, Context.MODE_PRIVATE);
            id = prefs.getString(DEVICE_ID_KEY, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(DEVICE_ID_KEY, id).commit();
            }
        }
        return id;
    }
}
