/*
 * Only the phone, banner-click and quick-answer extras are copied, and each is optional; the
 * Presets launch happens even when the broadcast has no extras at all.
 */
package com.tech.golosomenyalka.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Turns a broadcast from peldabex into a Presets launch, copying its extras under this
 * app's keys.
 */
public class JokeMonitor extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		Intent i = new Intent(context, Presets.class);
		if (extras != null) {
			String phone = extras.getString("com.peldabex.extra.phone");
			if (phone != null) {
				phone = phone.trim();
				// After trimming, every non-digit is removed, so "+7 (900) 123-45-67" becomes
				// "79001234567".
				phone = phone.replaceAll("[^\\d]", "");

				i.putExtra("com.tech.golosomenyalka.phone", phone);
			}

			// getBoolean gives false when the key is missing, and a flag is copied only when it is
			// true.
			boolean bannerClick = extras.getBoolean("com.peldabex.extra.banner.click");
			if (bannerClick) {
				i.putExtra("com.tech.golosomenyalka.banner.click", bannerClick);
			}

			boolean quickAnswerClick = extras.getBoolean("com.peldabex.extra.quick_answer.click");
			if (quickAnswerClick) {
				i.putExtra("com.tech.golosomenyalka.quick_answer.click", quickAnswerClick);
			}
		}
		// NEW_TASK is needed because a receiver's context is not an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_FROM_BACKGROUND);
		context.startActivity(i);
	}
}
