/*
 * Receiver form of the banner click, passing each received intent to the shared click handler.
 */
package com.peldabex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BannerClickMonitor extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		BannerClickActionHelper.performClick(context, intent);
	}
	
}
