/*
 * showBannerIfNeeded has an empty body, so calling it does nothing.
 */
package com.tech.golosomenyalka;

import android.app.Activity;

public class BannerHelper {
    public static void showBannerIfNeeded(final Activity activity) {
    }
}
