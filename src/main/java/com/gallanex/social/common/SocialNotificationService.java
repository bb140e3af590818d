/*
 * Periodic worker for social notifications. Each start command re-arms the half-hour alarm. If the
 * module is active, it then starts a friend-data refresh for the saved network and broadcasts
 * notifications for friends whose stored date matches today. Refresh outcomes are recorded through
 * SocialHelper: success clears the authorisation-error flag, and a VK error while online sets it,
 * plus the first-time flag on the first error. START_STICKY makes the system recreate the service
 * after it is killed.
 */
package com.gallanex.social.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.gallanex.social.odnoklassniki.OdnoklassnikiHelper;
import com.gallanex.social.vk.VkHelper;

public class SocialNotificationService extends Service {
	@Override
    public IBinder onBind(Intent intent) 
	{
        return null;
    }
 
    
    private void doTimerActivity()
    {
		// The alarm is re-armed first, so any exception later in this run, all of which are
		// swallowed, still leaves the next run scheduled.
		SocialSystemAlarmReceiver.runTimer(this);

		try
		{
            if(SocialHelper.isActive(this))
            {
                try
                {
                    // NONE and FACEBOOK fall to the default case: no refresh is started, but
                    // notifications are still sent from the stored data.
                    switch (SocialHelper.getCurrentSocial(this)) {
                        case VK:
                            // Both callbacks are empty, so the outcome of initialization is
                            // ignored and updateData is called straight after.
                            VkHelper.Initialize(this, new IRequestListener() {
                                @Override
                                public void success() {

                                }

                                @Override
                                public void error() {

                                }
                            });

                            // Captured before the request, so that error() can require the device
                            // to be online both when the request started and when it failed.
                            final boolean wasOnline = this.isOnline();

                            VkHelper.updateData(new IRequestListener() {
                                @Override
                                public void success() {
                                    SocialHelper.saveAuthorisationError(false, SocialNotificationService.this);
                                }

                                @Override
                                public void error() {
                                    // Only an error while online both before and after the request counts as an authorisation error
                                    if (wasOnline && isOnline()) {
                                        // Read before the flag is overwritten, so the first-time
                                        // flag is set only on a false-to-true change. Two failed
                                        // runs in a row set it once, on the first.
                                        boolean isNoErrorBefore = !SocialHelper.isAuthorisationError(SocialNotificationService.this);

                                        SocialHelper.saveAuthorisationError(true, SocialNotificationService.this);

                                        if (isNoErrorBefore) {
                                            SocialHelper.saveAuthorisationErrorFirstTime(true, SocialNotificationService.this);
                                        }
                                    }
                                }
                            }, this);

                            break;
                        case ODNOKLASSNIKI:
                            // The result is discarded, and no online state is captured for
                            // Odnoklassniki.
                            this.isOnline();

                            // An Odnoklassniki error leaves both authorisation flags untouched.
                            // Only success changes state, by clearing the error flag.
                            OdnoklassnikiHelper.updateData(new IRequestListener() {
                                @Override
                                public void success() {
                                    SocialHelper.saveAuthorisationError(false, SocialNotificationService.this);
                                }

                                @Override
                                public void error() {

                                }
                            }, this);
                            break;
                        default:
                            break;
                    }
                }
                catch (Exception ex)
                {

                }

                // Runs even when the update threw, because the inner catch swallows it.
                // Notifications then use whatever friend data is already stored.
                SocialNotifications.showSocialNotification(this);
            }
		}
		catch(Exception ex)
		{
		}
    }
 
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	doTimerActivity();
        return START_STICKY; 
    }

    /**
     * True only when an active network exists and reports itself connected. With no active network
     * it returns false.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
    
	/**
	 * The branch saved here is attached to every social broadcast.
	 */
	public static void init(String branch, Context context)
	{
        PrefsSettingsHelper.savePrefSettingsBranch(branch, context);
	}
	
	
	public static void startService(Context context)
	{
	    Intent service = new Intent(context, SocialNotificationService.class);
	    context.startService(service);
	}
}
