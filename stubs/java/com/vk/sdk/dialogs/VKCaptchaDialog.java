/*
 * Stand-in for the VK SDK's captcha dialog (com.vk.sdk.dialogs.VKCaptchaDialog), which no registry
 * serves. The stand-in API never asks for a captcha; if one is asked, the dialog tells the user on the
 * activity on top that VK wants the check done, or logs it when no activity is shown.
 */
package com.vk.sdk.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;

public class VKCaptchaDialog
{
    private final VKError captchaError;

    public VKCaptchaDialog(VKError captchaError)
    {
        this.captchaError = captchaError;
    }

    public void show()
    {
        Activity activity = VKUIHelper.getTopActivity();
        if (activity == null || activity.isFinishing())
        {
            Log.w("VKCaptchaDialog", "captcha needed: " + captchaError);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("VK")
                .setMessage(captchaError.errorMessage)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
