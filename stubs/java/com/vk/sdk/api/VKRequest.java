/*
 * Stand-in for the VK SDK's API request (com.vk.sdk.api.VKRequest), which no registry serves. In place
 * of the VK API it answers from data files: friends.get answers with the signed-in user's friends
 * from <data dir>/vk_friends.json (a JSON array of VK user objects), each with id, first_name,
 * last_name and the fields asked for, as {"response":{"count":n,"items":[...]}}. The data dir is the
 * system property "stubs.data.dir", by default "stubs/data" (from the project root). Without a live
 * token the API answers error 5 (authorization failed). The listener is called on the main thread,
 * as the SDK does.
 */
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKSdk;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VKRequest
{
    public static abstract class VKRequestListener
    {
        public void onComplete(VKResponse response)
        {
        }

        public void onError(VKError error)
        {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts)
        {
        }
    }

    public final String methodName;
    private final VKParameters parameters;

    public VKRequest(String methodName, VKParameters parameters)
    {
        this.methodName = methodName;
        this.parameters = parameters != null ? parameters : new VKParameters();
    }

    public void executeWithListener(final VKRequestListener listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                VKError error;
                try
                {
                    VKResponse response = new VKResponse();
                    response.request = VKRequest.this;
                    response.json = perform();
                    response.responseString = response.json.toString();
                    listener.onComplete(response);
                    return;
                }
                catch (ApiException e)
                {
                    error = new VKError(VKError.VK_API_ERROR);
                    error.errorMessage = e.getMessage();
                }
                catch (IOException | JSONException e)
                {
                    error = new VKError(VKError.VK_API_REQUEST_HTTP_FAILED);
                    error.errorMessage = e.toString();
                }
                error.request = VKRequest.this;
                listener.onError(error);
            }
        });
    }

    private JSONObject perform() throws ApiException, IOException, JSONException
    {
        if (!VKSdk.wakeUpSession())
        {
            throw new ApiException("5: User authorization failed: no access_token passed.");
        }
        if (!"friends.get".equals(methodName))
        {
            throw new ApiException("3: Unknown method passed: " + methodName);
        }
        Set<String> fields = new HashSet<String>();
        fields.add("id");
        fields.add("first_name");
        fields.add("last_name");
        Object asked = parameters.get("fields");
        if (asked != null)
        {
            for (String field : asked.toString().split(","))
            {
                fields.add(field.trim());
            }
        }
        JSONArray users = new JSONArray(readDataFile("vk_friends.json"));
        JSONArray items = new JSONArray();
        for (int i = 0; i < users.length(); i++)
        {
            JSONObject user = users.getJSONObject(i);
            JSONObject item = new JSONObject();
            for (Iterator<String> keys = user.keys(); keys.hasNext(); )
            {
                String key = keys.next();
                if (fields.contains(key))
                {
                    item.put(key, user.get(key));
                }
            }
            items.put(item);
        }
        JSONObject response = new JSONObject();
        response.put("count", items.length());
        response.put("items", items);
        return new JSONObject().put("response", response);
    }

    private static String readDataFile(String name) throws IOException
    {
        File file = new File(System.getProperty("stubs.data.dir", "stubs/data"), name);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static class ApiException extends Exception
    {
        ApiException(String message)
        {
            super(message);
        }
    }
}
