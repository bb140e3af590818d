/*
 * Sends screen views and events to Google Analytics through one lazily created tracker that all
 * calls share. The tracking ID comes from the saved analytics settings, so it must be saved before
 * the first call.
 */
package com.gallanex.common.libs.analytics.ga;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.gallanex.common.libs.analytics.PrefsSettingsHelper;

import java.util.Map;

public class GoogleAnalyticsHelper {
	
	/**
	 * Created on first use and kept for the life of the process, so a tracking ID saved later is
	 * not picked up.
	 */
	private static Tracker tracker = null;
	
	public static Tracker getTracker(Context context){
		
		if(tracker==null){
			 GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			 tracker = analytics.newTracker(PrefsSettingsHelper.getGA(context));
		}
		return tracker;
	}
	
	public static void SendScreenView(Activity activity){
		Tracker t = getTracker(activity);
		// The screen name is the activity's class name relative to the app package, e.g.
		// "ui.MainActivity".
		t.setScreenName(activity.getLocalClassName());
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	public static void logEvent(String event,Map<String, String> params,Context context){
		
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
	    builder.setLabel(event);
	    // The event name fills both the label and the category, and any params are then added to
	    // the hit.
	    builder.setCategory(event);
		
	    if(params!=null)
	    	builder.setAll(params);
	    
		 Tracker t = getTracker(context);
		 t.send(builder.build());
	     
	}
}
