package com.tech.golosomenyalka.sip;

import android.content.Context;

import com.tech.golosomenyalka.BuildConfig;

/**
 * SIP calling is chosen by the build flavor: only a "sip" FLAVOR_type calls through SIP. In the
 * "sms" build useSip is always false, so calls go through the paid SMS.
 */
public class SipUtiles {

    private static Boolean useSip;

    /**
     * Called once from the Application. useSip also reads the flavor itself if this has not run.
     */
    public static void setSipParameters(Context context) {
        useSip = "sip".equals(BuildConfig.FLAVOR_type);
    }

    public static boolean useSip(Context context) {
        if (useSip == null) {
            setSipParameters(context);
        }
        return useSip;
    }
}
