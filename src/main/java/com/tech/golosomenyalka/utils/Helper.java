package com.tech.golosomenyalka.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps the activity created last (VCActivity sets it in onCreate), which exitApplication finishes,
 * and holds the network check that AppManager uses as well.
 */
public class Helper {

    private static Activity activity;

    public static void setActivity(Activity activity) {
        Helper.activity = activity;
    }

    public static Activity getActivity() {
        return activity;
    }

    /**
     * Returns true only when an active network reports itself connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
}
