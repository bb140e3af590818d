/*
 * Stand-in for the VK SDK (com.vk.sdk.VKSdk), which no registry serves. initialize() takes the
 * listener and a token held from before; authorize() plays the VK login page: on the main thread it
 * grants the user a new token and tells the listener onReceiveNewToken, or, while refuseLogins is
 * set, tells it onAccessDenied. wakeUpSession() tells whether a live token is held.
 */
package com.vk.sdk;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.VKError;

import java.util.UUID;

public class VKSdk
{
    /** Set to make every login be refused (the user denies access), for the error paths. */
    public static volatile boolean refuseLogins = false;

    private static VKSdkListener listener;
    private static String appId;
    private static VKAccessToken accessToken;

    public static void initialize(VKSdkListener sdkListener, String applicationId, VKAccessToken token)
    {
        listener = sdkListener;
        appId = applicationId;
        accessToken = token;
    }

    public static void authorize(String... scope)
    {
        authorize(scope, false, false);
    }

    public static void authorize(final String[] scope, final boolean revokeAccess, final boolean forceOAuth)
    {
        if (listener == null)
        {
            throw new IllegalStateException("VKSdk.initialize must be called before authorize");
        }
        final VKSdkListener currentListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (refuseLogins)
                {
                    VKError error = new VKError(VKError.VK_API_CANCELED);
                    error.errorMessage = "User denied your request";
                    currentListener.onAccessDenied(error);
                    return;
                }
                String userId = (accessToken != null && !revokeAccess) ? accessToken.userId
                        : String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 100000000L));
                VKAccessToken token = new VKAccessToken(appId + "." + UUID.randomUUID().toString().replace("-", ""), userId, 0);
                accessToken = token;
                currentListener.onReceiveNewToken(token);
            }
        });
    }

    public static boolean wakeUpSession()
    {
        return accessToken != null && accessToken.accessToken != null && !accessToken.isExpired();
    }

    /** The token requests are made with; null when none is held. */
    public static VKAccessToken getAccessToken()
    {
        return accessToken;
    }
}
