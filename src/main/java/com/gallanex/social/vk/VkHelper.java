/*
 * Signs the user into VK and mirrors the VK friend list into the local friends table. Initialize
 * reuses one static VoiceChangerVKSdkListener, points it at the current context and callback, and
 * starts the SDK with any token saved under TOKEN_EXTRA_KEY. Authorize requests the SCOPE
 * permissions, and the result arrives through that listener. updateData resumes the session and
 * calls getAndSaveFriends, which requests friends with profile fields and, in the request
 * callback, performs the same uid-based merge as the Odnoklassniki helper.
 */
package com.gallanex.social.vk;

import android.content.Context;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.util.VKUtil;
import com.gallanex.social.common.IRequestListener;
import com.gallanex.social.datasource.SqlHelper;
import com.gallanex.social.datasource.dataobjects.Friends;
import com.gallanex.social.datasource.jsonworkers.FriendsJsonWorkerVK;
import com.gallanex.social.datasource.sqlworkers.FriendsSqlWorker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VkHelper
{
    /**
     * One listener for the whole process; each Initialize call rebinds its context and callback,
     * so only the most recent caller hears authorization events.
     */
    private static VoiceChangerVKSdkListener listener = null;
    /**
     * Shared-preferences key for the saved token; VoiceChangerVKSdkListener writes under the same
     * key.
     */
    public static String TOKEN_EXTRA_KEY = "VK_ACCESS_TOKEN";

    public static String[] SCOPE = new String[]
            {
                    "friends"
            };

    public static void Initialize(final Context context, final IRequestListener authorizeListener)
    {
        VKUtil.getCertificateFingerprint(context, context.getPackageName());
        if (listener == null)
        {
            // The listener is created only once; after that it is reused.
            listener = new VoiceChangerVKSdkListener(context);
        } else
        {
            listener.setContext(context);
        }

        listener.setRequestListener(authorizeListener);

        // Starts the SDK with a token restored from shared preferences, which lets a saved session
        // be resumed without a new login.
        VKSdk.initialize(listener, "4642933", VKAccessToken.tokenFromSharedPreferences(context, TOKEN_EXTRA_KEY));
    }

    public static void Authorize()
    {
        VKSdk.authorize(SCOPE, true, false);
    }

    public static void updateData(IRequestListener requestListener, Context context)
    {
        // If no session can be resumed, the listener gets error and no request is sent.
        if (VKSdk.wakeUpSession())
        {
            getAndSaveFriends(requestListener, false, context);
        } else
        {
            requestListener.error();
        }
    }

    public static void getAndSaveFriends(final IRequestListener iRequestListener, final boolean clearTable, final
            Context context)
    {
        // The fields parameter sets which profile data comes back with each friend, and
        // FriendsJsonWorkerVK reads those fields.
        VKRequest vkFriendsRequest = VKApi.friends().get(VKParameters.from("fields",
                "uid,first_name,last_name,nickname,sex,bdate,country,city"));

        vkFriendsRequest.executeWithListener(new VKRequest.VKRequestListener()
        {
            @Override
            public void onComplete(VKResponse response)
            {
                SqlHelper.initialize(context);

                FriendsJsonWorkerVK friendsJsonWorkerVK = new FriendsJsonWorkerVK();
                FriendsSqlWorker friendsSqlWorker = new FriendsSqlWorker();

                // Clearing happens before the stored rows are loaded, so the merge below only sees
                // what remains afterwards.
                if (clearTable)
                {
                    friendsSqlWorker.removeAllFromDb();
                }

                JSONObject result = response.json;

                // Built outside the try, so only JSON failures below are turned into an error
                // callback. Keyed by uid: matched entries are removed, and leftovers are deleted
                // after the loop.
                Map<String, Friends> idsToDeleteMap = new HashMap<>();
                List<Friends> oldFriendsList = friendsSqlWorker.loadListAll();

                for (Friends friends : oldFriendsList)
                {
                    idsToDeleteMap.put(friends.getUid(), friends);
                }

                try
                {
                    // The reply must have the shape {"response":{"items":[...]}}; a missing key
                    // throws JSONException and leads to error.
                    JSONArray friendsJsonArray = result.getJSONObject("response").getJSONArray("items");
                    for (int i = 0; i < friendsJsonArray.length(); i++)
                    {
                        JSONObject friendJsonObject = friendsJsonArray.getJSONObject(i);

                        Friends friends = friendsJsonWorkerVK.loadFromJson(friendJsonObject);

                        Friends oldFriend = idsToDeleteMap.get(friends.getUid());

                        if (oldFriend != null)
                        {
                            // Keeps the stored row's id and notification dates on the fresh object
                            // so that saving does not lose them.
                            friends.setNotificationShownDates(oldFriend.getNotificationShownDates());
                            friends.setId(oldFriend.getId());
                            idsToDeleteMap.remove(friends.getUid());
                        }

                        friendsSqlWorker.saveToDB(friends);
                    }

                    // friends that are no longer returned by the service are removed
                    for (String uidToDelete : idsToDeleteMap.keySet())
                    {
                        friendsSqlWorker.removeFromDb(idsToDeleteMap.get(uidToDelete));
                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                    // Changes made before the exception remain in the database.
                    iRequestListener.error();
                    return;
                }

                iRequestListener.success();
            }

            @Override
            public void onError(VKError error)
            {
                iRequestListener.error();
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts)
            {
                iRequestListener.error();
            }
        });
    }
}
