/*
 * Places a phone call to the number extra when CALL_PHONE is granted, then finishes and logs an
 * analytics event. Without the permission it finishes without calling.
 */
package com.peldabex.notification;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.gallanex.common.libs.analytics.utils.AnalyticsLogger;

public class RecallActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
		{
			finish();
		}
		else
		{
			// The number is made into a tel: URI, so 123 becomes tel:123. ACTION_CALL dials
			// directly rather than opening the dialer.
			String phoneNumber = (String)getIntent().getExtras().get("number");
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + phoneNumber));
			callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			callIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
			startActivity(callIntent);
			finish();
			
			AnalyticsLogger.logEventAndPush("tango_notif_recall", this);
		}
	}
}
