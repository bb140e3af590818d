/*
 * Application subclass that stores itself in a static field when the system constructs it, so
 * other code can reach the application context without one at hand. At startup it sets SIP
 * parameters, and it offers a static exit routine that sends the user back to LogoActivity.
 */
package com.tech.golosomenyalka.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tech.golosomenyalka.activity.LogoActivity;
import com.tech.golosomenyalka.sip.SipUtiles;

public class VoicechangerApplication extends Application {

    private static VoicechangerApplication instance;

    /**
     * The fully qualified class name.
     */
    public static final String PACKAGE = VoicechangerApplication.class.getName();

    /**
     * Assigned in the constructor, which runs before onCreate, so getContext works from then on.
     */
    public VoicechangerApplication() {
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    public static VoicechangerApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Init SIP parameters
        SipUtiles.setSipParameters(this);
    }

    /**
     * Finishes the current activity and starts LogoActivity with the exit
     * flag, clearing activities above it.
     */
    public static void exitApplication() {
        Activity currentActivity = Helper.getActivity();
        Intent newIntent = new Intent(currentActivity, LogoActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newIntent.putExtra(LogoActivity.INTENT_EXTRA_EXIT, true);
        // Finishing first and then starting LogoActivity with CLEAR_TOP leaves LogoActivity to
        // handle the exit extra.
        currentActivity.finish();
        currentActivity.startActivity(newIntent);
    }

}
