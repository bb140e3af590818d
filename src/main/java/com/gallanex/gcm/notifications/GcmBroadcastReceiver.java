package com.gallanex.gcm.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gallanex.gcm.notifications.async.AsyncHelper;
import com.gallanex.gcm.notifications.async.IResponseListener;
import com.gallanex.gcm.notifications.async.Response;

/**
 * Receives a push (com.google.android.c2dm.intent.RECEIVE). The push carries only a message id; the
 * text is fetched from the server and, when it arrives, broadcast for the app to show.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver
{
	public static final String EXTRA_MESSAGE_ID = "message_id";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);
		Logger.log("push received, message id = " + messageId);
		if (TextUtils.isEmpty(messageId))
		{
			return;
		}

		final Context appContext = context.getApplicationContext();
		// The fetch outlives onReceive, so the broadcast is kept open until its result is handled.
		final PendingResult pendingResult = goAsync();
		AsyncHelper.getGcmMessage(appContext, messageId, new IResponseListener()
		{
			@Override
			public void result(Response response)
			{
				if (response.status)
				{
					Notification.sendNotificationBroadcast(appContext, response.text);
				}
				if (pendingResult != null)
				{
					pendingResult.finish();
				}
			}
		});
	}
}
