/*
 * Stand-in for the VK SDK's utilities (com.vk.sdk.util.VKUtil), which no registry serves:
 * the SHA-1 fingerprints (hex, upper case) of the package's signing certificates, as the SDK gives them.
 */
package com.vk.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class VKUtil
{
    public static String[] getCertificateFingerprint(Context context, String packageName)
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures != null ? info.signatures : new Signature[0];
            String[] result = new String[signatures.length];
            for (int i = 0; i < signatures.length; i++)
            {
                byte[] digest = MessageDigest.getInstance("SHA").digest(signatures[i].toByteArray());
                StringBuilder hex = new StringBuilder();
                for (byte b : digest)
                {
                    hex.append(String.format("%02X", b));
                }
                result[i] = hex.toString();
            }
            return result;
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
