/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms.gcm.GoogleCloudMessaging), which no
 * registry serves. register() answers, as GCM does, with a registration id that stays the same for this
 * install and these senders: it is made from the sender ids and an install id kept in preferences
 * ("gcm_stub", key "install_id"). Pushes are delivered as the com.google.android.c2dm.intent.RECEIVE
 * broadcast, which whoever plays the GCM server sends.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging
{
    private static final String PREFS_NAME = "gcm_stub";
    private static final String KEY_INSTALL_ID = "install_id";

    private final Context context;

    private GoogleCloudMessaging(Context context)
    {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context)
    {
        return new GoogleCloudMessaging(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public String register(String... senderIds) throws IOException
    {
        if (senderIds == null || senderIds.length == 0 || TextUtils.isEmpty(senderIds[0]))
        {
            throw new IllegalArgumentException("No senderIds");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String installId;
        synchronized (GoogleCloudMessaging.class)
        {
            installId = prefs.getString(KEY_INSTALL_ID, null);
            if (installId == null)
            {
                installId = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_INSTALL_ID, installId).commit();
            }
        }
        return "APA91b-" + TextUtils.join(",", senderIds) + "-" + installId;
    }
}
