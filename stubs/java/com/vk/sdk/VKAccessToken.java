/*
 * Stand-in for the VK SDK's access token (com.vk.sdk.VKAccessToken), which no registry serves. A token
 * is kept in the default shared preferences as one line "access_token=..&user_id=..&expires_in=..&created=..",
 * so a held token survives a restart of the app.
 */
package com.vk.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class VKAccessToken
{
    public String accessToken;
    public String userId;
    /** Seconds the token lives; 0 means it does not expire. */
    public int expiresIn;
    public long created;

    VKAccessToken(String accessToken, String userId, int expiresIn)
    {
        this.accessToken = accessToken;
        this.userId = userId;
        this.expiresIn = expiresIn;
        this.created = System.currentTimeMillis();
    }

    public boolean isExpired()
    {
        return expiresIn > 0 && expiresIn * 1000L + created < System.currentTimeMillis();
    }

    public void saveTokenToSharedPreferences(Context context, String tokenKey)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(tokenKey, "access_token=" + accessToken + "&user_id=" + userId
                + "&expires_in=" + expiresIn + "&created=" + created);
        editor.commit();
    }

    public static VKAccessToken tokenFromSharedPreferences(Context context, String key)
    {
        String saved = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        if (saved == null)
        {
            return null;
        }
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : saved.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                values.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        if (values.get("access_token") == null)
        {
            return null;
        }
        try
        {
            VKAccessToken token = new VKAccessToken(values.get("access_token"), values.get("user_id"),
                    Integer.parseInt(values.get("expires_in")));
            token.created = Long.parseLong(values.get("created"));
            return token;
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }
}
