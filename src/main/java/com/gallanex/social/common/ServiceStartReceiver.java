/*
 * Starts SocialNotificationService. It never checks the intent's action, so every broadcast
 * delivered to this receiver starts the service.
 */
package com.gallanex.social.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent service = new Intent(context, SocialNotificationService.class);
        context.startService(service);
    }

}
