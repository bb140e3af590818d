package com.tech.golosomenyalka.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppManager {

    /**
     * The same check as Helper.isOnline.
     */
    public static boolean checkInternetConnection(Context context) {
        return Helper.isOnline(context);
    }

    /**
     * The installed versionName, for example "3.38". UpdateHelper reads it as a number.
     */
    public static String getApplicationVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
