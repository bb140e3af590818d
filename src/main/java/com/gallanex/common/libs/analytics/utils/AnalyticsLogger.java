/*
 * Sends app events to both Flurry and Google Analytics and manages Flurry sessions. onStart and
 * onStop bracket a session for one activity. logEvent records into whatever session is open, while
 * logEventAndPush opens and closes a session around a single event. Exceptions from event logging
 * are printed and swallowed, so they never reach the caller.
 */
package com.gallanex.common.libs.analytics.utils;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.gallanex.common.libs.analytics.PrefsSettingsHelper;
import com.gallanex.common.libs.analytics.ga.GoogleAnalyticsHelper;

import java.util.Map;

public class AnalyticsLogger {
	
	public static void onStart(Activity act){
		// The Flurry API key comes from saved settings and is the empty string if
		// AnalyticsHelper.init has not run.
		FlurryAgent.onStartSession(act, PrefsSettingsHelper.getFlurry(act));
	} 
	
	public static void onStop(Activity act){
		FlurryAgent.onEndSession(act);
	} 
	
	
	public static void logEvent(String event,Map<String, String> params,Context context){
		try {
			// Only the Flurry call depends on params; Google Analytics gets the same arguments in
			// both branches and skips null params itself.
			if(params==null){
				 FlurryAgent.logEvent(event);
				 GoogleAnalyticsHelper.logEvent(event, params, context);
			}else{
				FlurryAgent.logEvent(event, params);
				GoogleAnalyticsHelper.logEvent(event, params, context);
			}
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
	/**
	 * Logs the event inside its own Flurry session.
	 * @param event	event key
	 * @param context
	 */
	public static void logEventAndPush(String event,Context context){
		try {
			FlurryAgent.onStartSession(context, PrefsSettingsHelper.getFlurry(context));
            logEvent(event, null, context);
            FlurryAgent.onEndSession(context);
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
	/**
	 * Logs the event inside its own Flurry session.
	 * @param event	event key
	 * @param params	event params
	 * @param context
	 */
	public static void logEventAndPush(String event,Map<String, String> params,Context context){
		try {
			FlurryAgent.onStartSession(context, PrefsSettingsHelper.getFlurry(context));
            logEvent(event, params, context);
            FlurryAgent.onEndSession(context);
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
	public static void SendScreenView(Activity activity){
		GoogleAnalyticsHelper.SendScreenView(activity);
	}
}
