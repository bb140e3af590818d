/*
 * Stores the three service keys in shared preferences so the session, tracker and crash helpers
 * can read them, so call this before starting any of them.
 */
package com.gallanex.common.libs.analytics;

import android.content.Context;

public class AnalyticsHelper {

       public static void init(String flurry,String bugsense,String ga,Context context){
    	   PrefsSettingsHelper.saveFlurry(flurry, context);
    	   PrefsSettingsHelper.saveBugsense(bugsense, context);
    	   PrefsSettingsHelper.saveGA(ga, context);
       }
	
}
