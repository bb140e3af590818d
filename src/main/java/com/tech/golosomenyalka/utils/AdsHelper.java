package com.tech.golosomenyalka.utils;

import android.app.Activity;

/**
 * Stand-in for the ad service. This flavor (BuildConfig.FLAVOR_adds "usual") shows no ads, as
 * BannerHelper shows no banner, so each call returns at once and shows nothing.
 */
public class AdsHelper {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
