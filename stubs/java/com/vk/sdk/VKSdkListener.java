/*
 * Stand-in for the VK SDK's login listener (com.vk.sdk.VKSdkListener), which no registry serves. VKSdk
 * calls it on the main thread with the outcome of a login.
 */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public abstract class VKSdkListener
{
    public abstract void onCaptchaError(VKError captchaError);

    public abstract void onTokenExpired(VKAccessToken expiredToken);

    public abstract void onAccessDenied(VKError authorizationError);

    public void onReceiveNewToken(VKAccessToken newToken)
    {
    }

    public void onAcceptUserToken(VKAccessToken token)
    {
    }

    public void onRenewAccessToken(VKAccessToken token)
    {
    }
}
