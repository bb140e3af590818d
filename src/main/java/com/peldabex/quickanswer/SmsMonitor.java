/*
 * Receives incoming SMS broadcasts and, when overlays are allowed and quick answer is on, joins
 * the message parts into one notification for the background service's popup. It also writes the
 * message to the SMS inbox, stops the broadcast from reaching later receivers when that write
 * succeeds, and plays the default notification sound with a short vibration. sendSms sends replies
 * and records them in the sent folder.
 */
package com.peldabex.quickanswer;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.peldabex.VoicechangerBackgroundService;

import java.util.Date;

public class SmsMonitor extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // From API 23 the popup needs the draw-over-other-apps permission; without it the message
        // is left to other receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                return;
            }
        }

        if (!VoicechangerBackgroundService.isQuickAnswerTurnedOn(context)) {
        	return;
        }

    	Bundle bundle = intent.getExtras();
    	// The pdus extra holds one raw PDU per message part.
    	Object[] messages = (Object[]) bundle.get("pdus");
    	SmsMessage[] sms = new SmsMessage[messages.length];
    	
    	for (int n = 0; n < messages.length; n++) {
    		sms[n] = SmsMessage.createFromPdu((byte[])messages[n]);
    	}
    	
    	String body = "";
    	String phone = "";
    	
    	// Parts are joined in order; the sender is taken from the last part.
    	for (SmsMessage msg : sms) {
    		phone = msg.getOriginatingAddress();
    		body = body + msg.getMessageBody();
    	}
    	NotifyInfo notifyInfo = new NotifyInfo();
    	notifyInfo.body = body;
    	notifyInfo.phone = phone;
    	notifyInfo.time = new Date().getTime();
    	
    	VoicechangerBackgroundService.showPopup(context, notifyInfo);
    	// abortBroadcast takes effect only on ordered broadcasts, and it is called only when the
    	// inbox write succeeded, so the message is not lost.
    	if (tryToSaveSms(context, phone, body, true))
    		abortBroadcast();
        playDefaultNotificationSoundAndVibrate(context);
    }
    
    /**
     * Stores the message as already read; any exception, such as the provider refusing the write,
     * returns false.
     */
    private static boolean tryToSaveSms(Context context, String phone, String body, boolean isIncom) {
    	boolean result = false;
    	try {
			ContentValues values = new ContentValues();
			values.put("address", phone);
			values.put("body", body);
			values.put("read", true); 
			context.getContentResolver().insert(Uri
					.parse(isIncom ? "content://sms/inbox" : "content://sms/sent"), 
					values);
			result = true;
    	} catch (Exception e) {
    		
    	}
    	return result;
    }
    
    /**
     * Sound and vibration fail independently; an error in either is ignored.
     */
    private void playDefaultNotificationSoundAndVibrate(Context context)
    {
    	try
    	{
	        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	        Ringtone r = RingtoneManager.getRingtone(context, notification);
	        r.play();
    	}
    	catch (Exception ex)
    	{
    		
    	}

        // Vibrate
    	try
    	{
	        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	        // Start without a delay
	        // Each element then alternates between vibrate, sleep, vibrate, sleep...
	        long[] pattern = {0, 200, 200, 500, 200};
	        // The '-1' here means to vibrate once, as '-1' is out of bounds in the pattern array
	        v.vibrate(pattern, -1);
    	}
    	catch (Exception ex)
    	{
    		
    	}
    }

	public static void sendSms(Context context, String phone, String body) {
		
		SmsManager sms = SmsManager.getDefault();
		// Sent in as many parts as the text needs, with no delivery or sent callbacks.
		sms.sendMultipartTextMessage(phone, null, sms.divideMessage(body), null, null);
		// The message is saved to the sent folder whether or not sending succeeds, since no
		// callbacks are given.
		tryToSaveSms(context, phone, body, false);
	}
}
