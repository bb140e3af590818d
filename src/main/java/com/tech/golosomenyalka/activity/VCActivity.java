/*
 * Base activity for the app's screens. onCreate initialises analytics, crash reporting, the social
 * helper and the "voicechanger" preferences, and the start, stop, resume and destroy callbacks
 * open and close the matching sessions. On resume, a stored need_recall flag starts a recall flow:
 * the order status is requested, then either a recall dialog with a one-second countdown or an
 * offer to redial an unfinished order is shown. The countdown runs on a Timer thread and reaches
 * the UI through a handler message that calls updateRecallDialog. A static block fetches the SMS
 * text once, when the class is loaded.
 */
package com.tech.golosomenyalka.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tech.golosomenyalka.CallData;
import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.analytics.VoipAnalytics;
import com.tech.golosomenyalka.data.RemoteService;
import com.tech.golosomenyalka.model.SmsOrderInfo;
import com.tech.golosomenyalka.sip.IRegisterListener;
import com.tech.golosomenyalka.sip.SipUtiles;
import com.tech.golosomenyalka.utils.Helper;
import com.tech.golosomenyalka.utils.RegistrationHelper;
import com.tech.golosomenyalka.utils.smsOrder.IOrderListener;
import com.tech.golosomenyalka.utils.smsOrder.OrderHelper;
import com.gallanex.common.libs.analytics.AnalyticsHelper;
import com.gallanex.common.libs.analytics.utils.AnalyticsLogger;
import com.gallanex.common.libs.analytics.utils.BugSenseInit;
import com.gallanex.social.common.SocialHelper;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VCActivity extends VCBaseActivity
{
    public final Handler handler = new InnerHandler(this);
    /**
     * Keeps only a weak reference to the activity, so queued RECALL_TIMER messages do not keep it
     * reachable; messages for a collected activity are dropped.
     */
    private static class InnerHandler extends Handler
    {
        private final WeakReference<VCActivity> weakTarget;
        public InnerHandler(VCActivity target)
        {
            weakTarget = new WeakReference<VCActivity>(target);
        }

        @Override
        public void handleMessage(Message msg)
        {
            VCActivity target = this.weakTarget.get();
            if (target == null)
                return;
            switch (msg.what)
            {
                case RECALL_TIMER:
                    target.handlerRecallTimerMessage();
                break;
            }
        }
    }

    /**
     * Message code sent once per second by the recall timer.
     */
    public static final int RECALL_TIMER = 1;

    protected BroadcastReceiver br;
    /**
     * True between onResume and onPause.
     */
    protected boolean isInFront;
	/**
	 * Shared by all instances; it stays null until the background fetch in the static block
	 * delivers a value.
	 */
	static String smsMessage;

    Timer mRecallTimer;
    protected Dialog mEditNumberDialog;

    /**
     * Runs once per class load. The remote fetch happens off the main thread, and onPostExecute
     * stores the result on the main thread.
     */
    static
    {
        AsyncTask<Void, Void, String> smsTextTask = new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                return RemoteService.getInstance().getSmsText();
            }

            @Override
            protected void onPostExecute(String smsText)
            {
                smsMessage = smsText;
            }
        };

        smsTextTask.execute((Void) null);

    }

    @Override
    protected final void makeCall()
    {
        SipUtiles.useSip(this);
        if (mCallData != null)
        {
            if (isAirplaneModeOn(this))
            {
                showDialog(getString(R.string.turn_off_airplane_mode), new IDialogListener()
                {
                    @Override
                    public void ok(Dialog dialog)
                    {

                    }

                    @Override
                    public void cancel(Dialog dialog)
                    {

                    }
                }, false);
            }
            else
                directMakeSmsCall();
        }
    }

    private void handlerRecallTimerMessage()
    {
        updateRecallDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results are also handed to SocialHelper, so a social request started from any subclass
        // screen receives its activity result.
        super.onActivityResult(requestCode, resultCode, data);
        SocialHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    protected void registerSip(IRegisterListener listener)
    { 
    }

    /**
     * Cancels any running countdown first, so only one Timer ticks. The first tick comes after one
     * second and then one each second; each posts RECALL_TIMER for the main thread.
     */
    protected void runRecallTimer()
    {
        stopRecallTimer();
        mRecallTimer = new Timer();
        mRecallTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                handler.sendEmptyMessage(RECALL_TIMER);
            }
        }, 1000L, 1000L);
    }

    /**
     * The field keeps pointing to the cancelled Timer; Timer.cancel may be called again, so
     * repeated stops have no further effect.
     */
    protected void stopRecallTimer()
    {
        if (mRecallTimer != null)
        {
            mRecallTimer.cancel();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        isInFront = false;
    }

    /**
     * prefs is set here and read in onResume, which the lifecycle always runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        AnalyticsHelper.init(getString(R.string.flurry_id), getString(R.string.bugsense),
                getString(R.string.google_analytics_id), this);

        SocialHelper.initialize(this);
        SocialHelper.onCreate(this);
        Helper.setActivity(this);

        BugSenseInit.init(getApplicationContext());

        prefs = getSharedPreferences("voicechanger", MODE_PRIVATE);
    }

    @Override
    protected void onDestroy()
    {
        // Stops the recall countdown so its Timer does not keep posting to a destroyed screen.
        super.onDestroy();
        SocialHelper.onDestroy(this);
        stopRecallTimer();
    }

    @Override
    protected void onStop()
    {
        // Closes the sessions opened in onStart, so crash and analytics sessions follow the
        // screen's visibility.
        super.onStop();
        BugSenseHandler.closeSession(this);
        AnalyticsLogger.onStop(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        isInFront = true;
        AnalyticsLogger.SendScreenView(this);
        SocialHelper.onResume(this);
       
        // The flag is cleared and committed before the request, so the recall flow runs once each
        // time the flag is set, even if the screen resumes again while the request is pending.
        if (prefs.getBoolean("need_recall", false))
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("need_recall", false);
            editor.commit();

            OrderHelper.requestOrder(new IOrderListener()
            {
                @Override
                public void result(final SmsOrderInfo smsOrderInfo)
                {
                    // A missing result or any non-zero status starts the recall countdown and
                    // dialog; status 0 instead leads to the offer to redial the order's
                    // destination.
                    if ((smsOrderInfo == null) || (smsOrderInfo.getStatusCode() != 0))
                    {
                        runRecallTimer();

                        showRecallDialog(new IDialogListener()
                        {
                            @Override
                            public void ok(Dialog dialog)
                            {
                                Intent intent = new Intent(VCActivity.this, Presets.class);
                                RegistrationHelper registrationHelper = RegistrationHelper.getInstance();
                                // The preset is passed as its index in presets_code; if the last
                                // preset is not in that array, indexOf yields -1.
                                intent.putExtra(Dialer.INTENT_EXTRA_PRESET, Arrays.asList(getResources().getStringArray(R.array.presets_code)).indexOf(registrationHelper.getLastPreset()));
                                // Clears the task so Presets becomes the only screen, and passes
                                // it the last preset's index.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                stopRecallTimer();
                            }
                            @Override
                            public void cancel(Dialog dialog)
                            {
                                stopRecallTimer();
                                Map<String, String> param = new HashMap<String, String>();
                                // mRecallCounter is logged as the time left when the user cancels,
                                // and pending orders are then checked.
                                param.put("left_time", String.valueOf(mRecallCounter));
                                AnalyticsLogger.logEvent("cancel_recall", param, VCActivity.this);

                                checkOrders();
                            }
                        });
                    }
                    else
                    {
                        // The order's destination fills the message. OK rebuilds the call data
                        // from that destination and the order's preset, tags it as
                        // not_finished_order and dials it directly.
                        String message = String.format(getString(R.string.not_finished_order_2), smsOrderInfo.getDestination());

                        showDialog(message, new IDialogListener()
                        {
                            @Override
                            public void ok(Dialog dialog)
                            {
                                mCallData = new CallData();        
                                mCallData.number =smsOrderInfo.getDestination();                 
                                mCallData.code = smsOrderInfo.getPreset();
                                mCallData.callType = "not_finished_order";
                                mCallData.callFromType = CallFromType.USUAL;
                                directMakeCall(mCallData);
                            }
                            @Override
                            public void cancel(Dialog dialog) {}
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void onStart()
    {
        // Sessions opened here are closed in onStop.
        super.onStart();
        BugSenseHandler.startSession(this);
        AnalyticsLogger.onStart(this);
        VoipAnalytics.onStartSession(this);
    }

    /**
     * Returns true only for SUCCESS; any other code, recoverable or not, returns false without
     * showing a resolution dialog.
     */
    protected boolean checkPlayServices()
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
            }
            else
            {
                return false;
            }
            return false;
        }
        return true;
    }

	public void checkSipOrders() {		
	}
}
