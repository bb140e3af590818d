package com.gallanex.gcm.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallanex.gcm.notifications.async.AsyncHelper;
import com.gallanex.gcm.notifications.async.IResponseListener;
import com.gallanex.gcm.notifications.async.Response;

/**
 * Push registration: keeps the server, branch and language for the gcm requests, registers with GCM
 * and then at the backend, once. The registration id and the registered-at-backend flag live in the
 * same preferences file as PrefsSettingsHelper's settings.
 */
public class GcmHelper
{
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private static final String PREF_SETTINGS_FILE_NAME = "settings_gcm.xml";

    private static final String PREF_REGISTRATION_ID = "voicechanger.gcm.notifications.registration_id";

    private static final String PREF_REGISTERED_AT_BACKEND = "voicechanger.gcm.notifications.registered_at_backend";

    /**
     * The three settings are saved on every call; the registration runs only while the backend has
     * not yet taken this device's registration id.
     */
    public static void registerInGcm(Context context, String serverUrl, String branch, String lang)
    {
        PrefsSettingsHelper.savePrefSettingsServer(serverUrl, context);
        PrefsSettingsHelper.savePrefSettingsBranch(branch, context);
        PrefsSettingsHelper.savePrefSettingsLanguage(lang, context);

        if (!isRegisteredAtBackend(context))
        {
            AsyncHelper.registerInGcm(context.getApplicationContext(), new IResponseListener()
            {
                @Override
                public void result(Response response)
                {
                    Logger.log("registerInGcm status = " + response.status + " regId = " + response.responseBody);
                }
            });
        }
    }

    public static void storeRegistrationId(Context context, String regId)
    {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(PREF_REGISTRATION_ID, regId);
        editor.commit();
    }

    public static String getRegistrationId(Context context)
    {
        return getPreferences(context).getString(PREF_REGISTRATION_ID, "");
    }

    public static void setPropertyRegisteredAtBackend(Context context, boolean value)
    {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(PREF_REGISTERED_AT_BACKEND, value);
        editor.commit();
    }

    public static boolean isRegisteredAtBackend(Context context)
    {
        return getPreferences(context).getBoolean(PREF_REGISTERED_AT_BACKEND, false);
    }

    private static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_MULTI_PROCESS);
    }
}
