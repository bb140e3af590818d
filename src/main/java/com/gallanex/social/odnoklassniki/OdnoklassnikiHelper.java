/*
 * Syncs the user's Odnoklassniki friend list into the local friends table through two chained
 * background tasks. authorize registers a token listener and starts the SDK's authorization flow.
 * updateData checks for an access token and then calls getAndSaveFriends. LoadFriends fetches the
 * raw friends.get result and hands it to LoadFriendsInfo, which fetches users.getInfo for those
 * ids and merges the reply into the database on the main thread. The shared static odnoklassniki
 * instance is rebuilt by initialize at the start of both authorize and updateData, and the outcome
 * reaches the caller's IRequestListener as success or error.
 */
package com.gallanex.social.odnoklassniki;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.gallanex.social.common.IRequestListener;
import com.gallanex.social.datasource.SqlHelper;
import com.gallanex.social.datasource.dataobjects.Friends;
import com.gallanex.social.datasource.jsonworkers.FriendsJsonWorkerOdnoklassniki;
import com.gallanex.social.datasource.sqlworkers.FriendsSqlWorker;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkTokenRequestListener;

public class OdnoklassnikiHelper
{
    /**
     * Each holds the most recently started stage; a new sync replaces the reference, and nothing
     * else in this class reads it back.
     */
    private static LoadFriends loadFriends;
    private static LoadFriendsInfo loadFriendsInfo;
    /**
     * Public shared SDK instance; it is replaced on every initialize call, so the helpers below
     * only use it after calling initialize.
     */
    public static Odnoklassniki odnoklassniki;

    /**
     * Builds a new SDK instance on every call rather than reusing the previous one.
     */
    public static void initialize(Context context)
    {
        String ok_app_id = "YOUR_OK_APP_ID";
        String ok_app_key = "YOUR_OK_APP_KEY";
        String ok_redirect_url = "YOUR_OK_APP_PUBLIC_KEY";
        odnoklassniki = Odnoklassniki.createInstance(context, ok_app_id, ok_app_key, ok_redirect_url);
    }

    public static void authorize(final IRequestListener authorizeListener, Context context)
    {
        initialize(context);

        // The listener is set before requestAuthorization so that the outcome has somewhere to go;
        // cancel is reported as error, the same as a failure, and the token itself is not used
        // here.
        odnoklassniki.setTokenRequestListener(new OkTokenRequestListener()
        {
            @Override
            public void onSuccess(String token)
            {
                authorizeListener.success();
            }

            @Override
            public void onError()
            {
                authorizeListener.error();
            }

            @Override
            public void onCancel()
            {
                authorizeListener.error();
            }
        });
        odnoklassniki.requestAuthorization(context, false, "VALUABLE ACCESS");
    }

    public static void updateData(IRequestListener requestListener, Context context)
    {
        initialize(context);

        // Without a stored access token the listener gets error at once and no network request is
        // made.
        if (odnoklassniki.hasAccessToken())
        {
            // Passing false keeps the existing rows, so the merge can carry over their ids and
            // notification dates.
            getAndSaveFriends(requestListener, false, context);
        } else
        {
            requestListener.error();
        }
    }

    /**
     * Starts LoadFriends, which in turn starts LoadFriendsInfo. The final success comes from the
     * last stage, an error from the stage whose request fails.
     */
    public static void getAndSaveFriends(IRequestListener iRequestListener, boolean clearTable, Context context)
    {
        loadFriends = new LoadFriends(iRequestListener, clearTable, context);
        // Before Honeycomb, execute is used; from Honeycomb on, the thread-pool executor is chosen
        // explicitly, because plain execute runs tasks one at a time on a single serial executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            loadFriends.execute();
        } else
        {
            loadFriends.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * First stage: requests the friend id list off the main thread, then starts LoadFriendsInfo
     * from onPostExecute with the raw response.
     */
    private static class LoadFriends extends AsyncTask<Void, Void, String>
    {
        IRequestListener iRequestListener;
        boolean clearTable;
        Context context;

        public LoadFriends(IRequestListener iRequestListener, boolean clearTable, Context context)
        {

            this.iRequestListener = iRequestListener;
            this.clearTable = clearTable;
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params)
        {
            String result = null;
            try
            {
                // No parameters are sent; the whole response string is passed on unparsed, and the
                // next stage expects it to be a JSON array of ids.
                result = odnoklassniki.request("friends.get", null, "get");
            } catch (IOException e)
            {
                // null: onPostExecute reports the error on the main thread.
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (result == null)
            {
                iRequestListener.error();
                return;
            }
            try
            {
                Log.d("OdnoklassnikiHelper", result);

                // Runs on the main thread; any exception while creating or starting the second
                // stage becomes an error callback instead of a crash.
                loadFriendsInfo = new LoadFriendsInfo(iRequestListener, clearTable, context);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                {
                    loadFriendsInfo.execute(result);
                } else
                {
                    loadFriendsInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                }
            } catch (Exception e)
            {
                iRequestListener.error();
            }
        }
    }


    /**
     * Second stage: turns the id array into a uids parameter, requests profile fields, then merges
     * the result into the friends table.
     */
    private static class LoadFriendsInfo extends AsyncTask<String, Void, String>
    {
        IRequestListener iRequestListener;
        boolean clearTable;
        Context context;

        public LoadFriendsInfo(IRequestListener iRequestListener, boolean clearTable, Context context)
        {
            this.iRequestListener = iRequestListener;
            this.clearTable = clearTable;
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params)
        {
            String result = null;
            try
            {
                String friendsIds = params[0];
                // If params[0] is not a JSON array, this throws, the catch below leaves result
                // null, and onPostExecute reports error.
                JSONArray idsJsonArray = new JSONArray(friendsIds);


                StringBuilder userIdsStringBuilder = new StringBuilder();

                for (int i = 0; i < idsJsonArray.length(); i++)
                {
                    // The separator goes before every element except the first, so
                    // ["11","22","33"] gives "11, 22, 33"; an empty array gives an empty uids
                    // value.
                    if (i != 0)
                    {
                        userIdsStringBuilder.append(", ");
                    }
                    userIdsStringBuilder.append(idsJsonArray.getString(i));
                }

                Map<String, String> map = new HashMap<>();
                map.put("uids", userIdsStringBuilder.toString());
                map.put("fields", "last_name, first_name, gender, location, birthday");

                result = odnoklassniki.request("users.getInfo", map, "get");
            } catch (Exception e)
            {
                // null: onPostExecute reports the error on the main thread.
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // A failed request leaves the stored friends as they are.
            if (result == null)
            {
                iRequestListener.error();
                return;
            }

            // The database helper is initialized here, on the main thread, before either worker
            // touches it.
            SqlHelper.initialize(context);

            FriendsJsonWorkerOdnoklassniki friendsJsonWorkerOdnoklassniki = new FriendsJsonWorkerOdnoklassniki();
            FriendsSqlWorker friendsSqlWorker = new FriendsSqlWorker();

            // Clearing runs before the stored rows are loaded, so the merge below only sees what
            // the table holds after clearing.
            if (clearTable)
            {
                friendsSqlWorker.removeAllFromDb();
            }


            try
            {
                JSONArray friendsJsonArray = new JSONArray(result);
                // Keyed by uid. Matched entries are removed, and what remains afterwards is
                // deleted. Example: stored A, B, C and returned A, C, D: A and C keep their ids
                // and dates, D is inserted, and B is removed. If two stored rows share a uid, only
                // the later one stays in the map.
                Map<String, Friends> idsToDeleteMap = new HashMap<>();
                List<Friends> oldFriendsList = friendsSqlWorker.loadListAll();

                for (Friends friends : oldFriendsList)
                {
                    idsToDeleteMap.put(friends.getUid(), friends);
                }

                for (int i = 0; i < friendsJsonArray.length(); i++)
                {
                    JSONObject friendJsonObject = friendsJsonArray.getJSONObject(i);

                    Friends friends = friendsJsonWorkerOdnoklassniki.loadFromJson(friendJsonObject);

                    Friends oldFriend = idsToDeleteMap.get(friends.getUid());

                    if (oldFriend != null)
                    {
                        // Copying the stored id and notification dates lets the saved object stand
                        // in for the existing row instead of losing that data.
                        friends.setNotificationShownDates(oldFriend.getNotificationShownDates());
                        friends.setId(oldFriend.getId());
                        idsToDeleteMap.remove(friends.getUid());
                    }

                    // Every returned friend is saved, new or matched; a uid repeated in the
                    // response matches the stored row only once.
                    friendsSqlWorker.saveToDB(friends);
                }

                // friends that are no longer returned by the service are removed
                for (String uidToDelete : idsToDeleteMap.keySet())
                {
                    friendsSqlWorker.removeFromDb(idsToDeleteMap.get(uidToDelete));
                }

            } catch (Exception e)
            {
                // Rows already saved or removed before the exception stay changed; the caller gets
                // error and never success.
                e.printStackTrace();
                iRequestListener.error();
                return;
            }

            // Reached only after every returned friend is saved and every unmatched stored row is
            // removed.
            iRequestListener.success();
        }
    }

}
