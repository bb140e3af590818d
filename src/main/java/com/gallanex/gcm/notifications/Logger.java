/*
 * Writes debug-level messages to the Android log under one fixed tag.
 */
package com.gallanex.gcm.notifications;

import android.util.Log;

public class Logger {

	private static final String TAG = "gcm_messges_logger"; 

	public static final void log(String log) {
		Log.d(TAG,log);
	}
}
