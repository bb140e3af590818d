/*
 * Receives VK SDK authorization events and passes them on to the IRequestListener given through
 * setRequestListener. New and accepted tokens are first saved to shared preferences under
 * VkHelper.TOKEN_EXTRA_KEY using mContext, so VkHelper.Initialize can restore them later. VkHelper
 * keeps a single instance and updates its context and listener on each Initialize. The callbacks
 * call mAuthorizeListener directly, so it must be set before any event arrives. A captcha error
 * only shows a dialog, and a renewed token is passed to the superclass without being saved or
 * reported.
 */
package com.gallanex.social.vk;

import android.content.Context;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKCaptchaDialog;
import com.gallanex.social.common.IRequestListener;

public class VoiceChangerVKSdkListener extends VKSdkListener
{
    IRequestListener mAuthorizeListener;

    Context mContext;

    public void setContext(Context context)
    {
        this.mContext = context;
    }

    public void setRequestListener(IRequestListener authorizeListener)
    {
        this.mAuthorizeListener = authorizeListener;
    }

    public VoiceChangerVKSdkListener(Context context)
    {
        this.mContext = context;
    }

    @Override
    public void onCaptchaError(VKError captchaError)
    {
        new VKCaptchaDialog(captchaError).show();
    }

    @Override
    public void onTokenExpired(VKAccessToken expiredToken)
    {
        // Starts a new authorization and reports error for the current operation; a later new
        // token produces a separate success callback.
        VKSdk.authorize(VkHelper.SCOPE);
        mAuthorizeListener.error();
    }

    @Override
    public void onAccessDenied(VKError authorizationError)
    {
        mAuthorizeListener.error();
    }

    @Override
    public void onReceiveNewToken(VKAccessToken newToken)
    {
        super.onReceiveNewToken(newToken);
        newToken.saveTokenToSharedPreferences(mContext, VkHelper.TOKEN_EXTRA_KEY);
        mAuthorizeListener.success();
    }

    @Override
    public void onAcceptUserToken(VKAccessToken token)
    {
        super.onAcceptUserToken(token);
        token.saveTokenToSharedPreferences(mContext, VkHelper.TOKEN_EXTRA_KEY);
        mAuthorizeListener.success();
    }

    @Override
    public void onRenewAccessToken(VKAccessToken token)
    {
        super.onRenewAccessToken(token);
    }


}
