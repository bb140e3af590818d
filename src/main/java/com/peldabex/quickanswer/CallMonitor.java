/*
 * Tracks call-state changes from telephony broadcasts by comparing each new state with the
 * previous one saved in QuickAnswerSettingsHelper. With quick answer on, ringing then idle shows a
 * missed-call popup, and a ringing state stores the caller's number and signals an incoming call.
 * With notifications on, a move to idle from a non-idle state refreshes the calls wait timer. The
 * new state is saved last.
 */
package com.peldabex.quickanswer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.peldabex.R;
import com.peldabex.VoicechangerBackgroundService;
import com.peldabex.notification.SdkNotificationHelper;

import java.util.Date;

public class CallMonitor extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String lastState = QuickAnswerSettingsHelper.loadLastPhoneState(context);
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (VoicechangerBackgroundService.isQuickAnswerTurnedOn(context)) {
			if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)
					&& TelephonyManager.EXTRA_STATE_RINGING.equals(lastState)) {
				NotifyInfo info = new NotifyInfo();
				// The number was stored by the earlier ringing broadcast.
				info.phone = QuickAnswerSettingsHelper.loadLastIncomintNumber(context);
				info.body = context.getString(R.string.missed_call);
				info.type = NotifyInfoType.CALL_INCOMING;
				info.time = new Date().getTime();
				VoicechangerBackgroundService.showPopup(context, info);
			}
			if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				String number = intent.getStringExtra("incoming_number");
				QuickAnswerSettingsHelper.saveLastIncomintNumber(number, context);
				QuickAnswerPopupFactory.callIncoming();

			}
		}
		if (VoicechangerBackgroundService.isNotificationTurnedOn(context)) {
			if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				if (!TelephonyManager.EXTRA_STATE_IDLE.equals(lastState)) {
					SdkNotificationHelper.updateNotificationCallsWaitTimer(context);
				}
			}
		}
		// Must stay last, so the checks above compare against the previous broadcast's state.
		QuickAnswerSettingsHelper.saveLastPhoneState(state, context);

	}



}
