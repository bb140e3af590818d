/*
 * Starts the crash-reporting session with the key saved in preferences, or the empty string if
 * none was saved; exceptions are printed and swallowed.
 */
package com.gallanex.common.libs.analytics.utils;

import android.content.Context;

import com.bugsense.trace.BugSenseHandler;
import com.gallanex.common.libs.analytics.PrefsSettingsHelper;

public class BugSenseInit {

	public static void init(Context context){
		try {
			BugSenseHandler.initAndStartSession(context, PrefsSettingsHelper.getBugsense(context));
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}
}
