/*
 * Watches phone state changes and acts only while the SMS_CALL preference flag is set. When the
 * phone goes off-hook in that state, it sets NEED_RECALL and clears SMS_CALL in the same edit, so
 * later off-hook broadcasts are ignored until SMS_CALL is set again.
 */
package com.tech.golosomenyalka;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

public class CallStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences(Constants.SHARED_PREFS_TAG, Context.MODE_PRIVATE);
		if (prefs.getBoolean(Constants.SMS_CALL, false)) {
			String extra_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(extra_state)) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(Constants.NEED_RECALL, true);
				editor.putBoolean(Constants.SMS_CALL, false);
				// commit() writes synchronously, so both flags are stored before onReceive
				// returns.
				editor.commit();
			}
		}
	}

}
