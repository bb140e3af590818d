/*
 * Stand-in for the Odnoklassniki SDK (ru.ok.android.sdk.Odnoklassniki), which no registry serves.
 * requestAuthorization() plays the OK login page: on the main thread it grants a token, keeps it in
 * preferences ("ok_sdk_stub", key "access_token") and tells the listener onSuccess, or, while
 * refuseLogins is set, onError. request() answers in place of the OK API from
 * <data dir>/ok_friends.json (a JSON array of OK user objects, the signed-in user's friends):
 * friends.get gives the array of their uids, users.getInfo the users of the uids asked for, each with
 * uid and the fields asked for. The data dir is the system property "stubs.data.dir", by default
 * "stubs/data" (from the project root). Without a token, or for another method, the API's error JSON.
 */
package ru.ok.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Odnoklassniki
{
    /** Set to make every login fail, for the error paths. */
    public static volatile boolean refuseLogins = false;

    private static final String PREFS_NAME = "ok_sdk_stub";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    private final Context context;
    private final String appId;
    private String accessToken;
    private OkTokenRequestListener tokenRequestListener;

    private Odnoklassniki(Context context, String appId)
    {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        this.accessToken = prefs().getString(KEY_ACCESS_TOKEN, null);
    }

    public static Odnoklassniki createInstance(Context context, String appId, String appSecret, String appKey)
    {
        return new Odnoklassniki(context, appId);
    }

    public void setTokenRequestListener(OkTokenRequestListener listener)
    {
        this.tokenRequestListener = listener;
    }

    public void requestAuthorization(Context context, boolean revokeToken, String... scopes)
    {
        final OkTokenRequestListener listener = tokenRequestListener;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (refuseLogins)
                {
                    if (listener != null)
                    {
                        listener.onError();
                    }
                    return;
                }
                accessToken = appId + "." + UUID.randomUUID().toString().replace("-", "");
                prefs().edit().putString(KEY_ACCESS_TOKEN, accessToken).commit();
                if (listener != null)
                {
                    listener.onSuccess(accessToken);
                }
            }
        });
    }

    public boolean hasAccessToken()
    {
        return accessToken != null;
    }

    public String request(String apiMethod, Map<String, String> params, String httpMethod) throws IOException
    {
        try
        {
            if (accessToken == null)
            {
                return error(102, "PARAM_SESSION_EXPIRED : Session expired");
            }
            JSONArray users = new JSONArray(readDataFile("ok_friends.json"));
            if ("friends.get".equals(apiMethod))
            {
                JSONArray uids = new JSONArray();
                for (int i = 0; i < users.length(); i++)
                {
                    uids.put(users.getJSONObject(i).getString("uid"));
                }
                return uids.toString();
            }
            if ("users.getInfo".equals(apiMethod))
            {
                Set<String> uids = split(params != null ? params.get("uids") : null);
                Set<String> fields = split(params != null ? params.get("fields") : null);
                fields.add("uid");
                JSONArray result = new JSONArray();
                for (int i = 0; i < users.length(); i++)
                {
                    JSONObject user = users.getJSONObject(i);
                    if (!uids.contains(user.getString("uid")))
                    {
                        continue;
                    }
                    JSONObject item = new JSONObject();
                    for (Iterator<String> keys = user.keys(); keys.hasNext(); )
                    {
                        String key = keys.next();
                        if (fields.contains(key))
                        {
                            item.put(key, user.get(key));
                        }
                    }
                    result.put(item);
                }
                return result.toString();
            }
            return error(3, "METHOD : Method " + apiMethod + " not found");
        }
        catch (JSONException e)
        {
            throw new IOException(e);
        }
    }

    private static Set<String> split(String list)
    {
        Set<String> values = new HashSet<String>();
        if (list != null)
        {
            for (String value : list.split(","))
            {
                if (value.trim().length() > 0)
                {
                    values.add(value.trim());
                }
            }
        }
        return values;
    }

    private static String error(int code, String message) throws JSONException
    {
        return new JSONObject().put("error_code", code).put("error_msg", message).put("error_data", JSONObject.NULL).toString();
    }

    private SharedPreferences prefs()
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String readDataFile(String name) throws IOException
    {
        File file = new File(System.getProperty("stubs.data.dir", "stubs/data"), name);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
