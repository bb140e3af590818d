/*
 * Settings screen that lets the user switch quick answer, call notifications and social sharing on
 * or off, and shows which permissions each feature still lacks. onCreate binds the views, hides
 * the social block when SIP is in use, starts VoicechangerBackgroundService and starts a
 * one-second poll. The poll is a one-shot Timer whose task posts HANDLE_TIMER to the main-thread
 * handler. Handling that message refreshes the checkboxes and permission warnings from the
 * service's stored state, then schedules the next tick. Social controls are refreshed by
 * updateSocialUI after each click or request callback instead. Turning quick answer on is a chain:
 * runtime permissions first, then the overlay permission, then the service call.
 */
package com.tech.golosomenyalka.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.sip.SipUtiles;
import com.gallanex.common.libs.analytics.utils.AnalyticsLogger;
import com.gallanex.social.common.IRequestListener;
import com.gallanex.social.common.SocialHelper;
import com.gallanex.social.common.SocialType;
import com.peldabex.VoicechangerBackgroundService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Settings extends VCActivity
{
    private final Handler handler = new InnerHandler(this);
    /**
     * Holds the activity only through a weak reference, so a queued timer message does not keep a
     * finished Settings reachable; a message that arrives after the activity was collected is
     * dropped.
     */
    static class InnerHandler extends Handler
    {
        private final WeakReference<Settings> weakTarget;
        public InnerHandler(Settings target)
        {
            weakTarget = new WeakReference<Settings>(target);
        }

        @Override
        public void handleMessage(Message msg)
        {
            Settings target = this.weakTarget.get();
            if (target != null)
            {
                // Runs on the main thread, where the activity and therefore this handler were
                // created, so the target may touch its views.
                target.handleMessage(msg);
            }
        }
    }

    /**
     * These views are filled in onCreate; the quick answer and notification checkboxes are looked
     * up later there, after the service is started, and are first used by updateView.
     */
    View mErrorAuthorisation;
    View mSocialButtonsContainer;
    ImageView mVkButton;
    ImageView mOdnoklassnikiButton;
    CheckBox mTurnOnQuickAnswerCheckbox;
    CheckBox mTurnOnNotificationCheckbox;
    CheckBox mTurnOnSocials;
    TextView mTextViewPermissionsQuickAnswerError;
    TextView mTextViewPermissionsNotificationError;
    ImageView back;

    /**
     * Poll delay in seconds; runTimer multiplies it by 1000, so each tick fires 1000 ms after the
     * previous one was handled.
     */
    private static final int TIMER_PERIOD = 1;
    /**
     * Message code posted by the timer task; onDestroy also uses it to purge pending ticks.
     */
    public static final int HANDLE_TIMER = 0;
    /**
     * Request code for the system overlay-permission screen, matched in onActivityResult.
     */
    private static final int REQUEST_ACTION_MANAGE_OVERLAY_PERMISSION = 1008;
    private Timer timer;

    /**
     * Dispatches on msg.what; only HANDLE_TIMER is acted on, and other codes are ignored.
     */
    private void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case HANDLE_TIMER:
                updateView();
                // Rescheduling after the refresh keeps the poll going: each tick cancels the old
                // Timer and arms a new one-shot task, so ticks never overlap.
                runTimer();
                break;
        }
    }

    /**
     * Mirrors the service's stored switches into the checkboxes and lists the missing permissions
     * for each feature. Both checkboxes are disabled unless the service reports itself activated,
     * yet they still show the stored on/off value. Because this runs every second, a checkbox the
     * user tapped is reset to the stored state within about a second if the service state did not
     * change.
     */
    private void updateView()
    {
        boolean isQuickAnswerTurnedOn = VoicechangerBackgroundService.isQuickAnswerTurnedOn(this);
        boolean isNotificationTurnedOn = VoicechangerBackgroundService.isNotificationTurnedOn(this);
        boolean active = VoicechangerBackgroundService.isActivated(this);
        mTurnOnQuickAnswerCheckbox.setEnabled(active);
        mTurnOnQuickAnswerCheckbox.setChecked(isQuickAnswerTurnedOn);
        mTurnOnNotificationCheckbox.setEnabled(active);
        mTurnOnNotificationCheckbox.setChecked(isNotificationTurnedOn);
        // Quick answer needs SEND_SMS, CALL_PHONE, storage, contacts and, from Android M, overlay
        // drawing; notification needs only call, storage and contacts. The lists hold display
        // names in that check order.
        List<String> permissionsNeededQuickAnswer = new LinkedList<String>();
        List<String> permissionsNeededNotification = new LinkedList<String>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
        {
            permissionsNeededQuickAnswer.add(getString(R.string.permission_name_send_sms));
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
        {
            permissionsNeededQuickAnswer.add(getString(R.string.permission_name_call));
            permissionsNeededNotification.add(getString(R.string.permission_name_call));
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeededQuickAnswer.add(getString(R.string.permission_name_storage));
            permissionsNeededNotification.add(getString(R.string.permission_name_storage));
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
        {
            permissionsNeededQuickAnswer.add(getString(R.string.permission_name_contacts));
            permissionsNeededNotification.add(getString(R.string.permission_name_contacts));
        }


        // canDrawOverlays exists only from API 23, so the version test must come first; on earlier
        // versions this entry is never added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !android.provider.Settings.canDrawOverlays(this))
        {
            permissionsNeededQuickAnswer.add(getString(R.string.permission_name_alert_window));
        }

        // Builds the explanation text followed by the names joined with ", ". Example: with
        // CALL_PHONE and READ_CONTACTS denied, the text is the explanation string, a space, the
        // call name, ", " and then the contacts name. An empty list hides the warning with GONE so
        // it takes no space.
        if (permissionsNeededNotification.size() > 0)
        {
            String message = getString(R.string.explanation_multiple_permissions) + " " + permissionsNeededNotification.get(0);
            for (int i = 1; i < permissionsNeededNotification.size(); i++)
                message = message + ", " + permissionsNeededNotification.get(i);

            mTextViewPermissionsNotificationError.setVisibility(View.VISIBLE);
            mTextViewPermissionsNotificationError.setText(message);
        }
        else
        {
            mTextViewPermissionsNotificationError.setVisibility(View.GONE);
        }

        // Same joining for the quick answer list, which can also hold the SMS and overlay entries.
        if (permissionsNeededQuickAnswer.size() > 0)
        {
            String message = getString(R.string.explanation_multiple_permissions) + " " + permissionsNeededQuickAnswer.get(0);
            for (int i = 1; i < permissionsNeededQuickAnswer.size(); i++)
                message = message + ", " + permissionsNeededQuickAnswer.get(i);

            mTextViewPermissionsQuickAnswerError.setVisibility(View.VISIBLE);
            mTextViewPermissionsQuickAnswerError.setText(message);
        }
        else
        {
            mTextViewPermissionsQuickAnswerError.setVisibility(View.GONE);
        }
    }

    /**
     * Reflects the stored social state. The checkbox shows SocialHelper.isActive, and each network
     * button shows its enabled drawable only when that network is the current one. The
     * authorisation error shows only when sharing is active, a network is chosen and SocialHelper
     * reports an authorisation error.
     */
    private void updateSocialUI()
    {
        boolean active = SocialHelper.isActive(this);
        SocialType currentSocial = SocialHelper.getCurrentSocial(this);
        mTurnOnSocials.setChecked(active);
        mVkButton.setImageDrawable(currentSocial == SocialType.VK ? getResources().getDrawable(R.drawable.vk_button) : getResources().getDrawable(R.drawable.vk_button_disabled));
        mOdnoklassnikiButton.setImageDrawable(currentSocial == SocialType.ODNOKLASSNIKI ? getResources().getDrawable(R.drawable.odnoklassniki_button) : getResources().getDrawable(R.drawable.odnoklassniki_button_disabled));
        mErrorAuthorisation.setVisibility(active && currentSocial != SocialType.NONE && SocialHelper.isAuthorisationError(this) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        back = (ImageView) findViewById(R.id.back);
        // Back simply finishes this screen.
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        mVkButton = (ImageView) findViewById(R.id.vk);
        mOdnoklassnikiButton = (ImageView) findViewById(R.id.odnoklassniki);
        mTurnOnSocials = (CheckBox) findViewById(R.id.checkbox_turn_on_socials);
        mErrorAuthorisation = findViewById(R.id.error_authorisation);
        mSocialButtonsContainer = findViewById(R.id.social_container);
        mTextViewPermissionsQuickAnswerError = (TextView) findViewById(R.id.permissions_quick_answer_error);
        mTextViewPermissionsNotificationError = (TextView) findViewById(R.id.permissions_notification_error);

        // In SIP mode the social block is hidden, but its views are still bound and updated either
        // way.
        boolean useSip = SipUtiles.useSip(this);
        if (useSip)
        {
            mSocialButtonsContainer.setVisibility(View.GONE);
        }
        else
        {
            mSocialButtonsContainer.setVisibility(View.VISIBLE);
        }
        updateSocialUI();

        // Switching to VK from another chosen network asks for confirmation first; when no network
        // is chosen or VK already is, the request runs at once. Success and error both refresh the
        // social UI so it shows whatever state the request left. Cancelling the dialog changes
        // nothing.
        mVkButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SocialType currentSocial = SocialHelper.getCurrentSocial(Settings.this);
                boolean socialDialogNeeded = currentSocial != SocialType.VK && currentSocial != SocialType.NONE;
                if (socialDialogNeeded)
                {
                    showDialog(getString(R.string.social_change_social), new IDialogListener()
                    {
                        @Override
                        public void ok(Dialog dialog)
                        {
                            processVkClick(new IRequestListener()
                            {
                                @Override
                                public void success()
                                {
                                    updateSocialUI();
                                }
                                @Override
                                public void error()
                                {
                                    updateSocialUI();
                                }
                            });
                        }
                        @Override
                        public void cancel(Dialog dialog)
                        {

                        }
                    });
                }
                else
                {
                    processVkClick(new IRequestListener()
                    {
                        @Override
                        public void success()
                        {
                            updateSocialUI();
                        }
                        @Override
                        public void error()
                        {
                            updateSocialUI();
                        }
                    });
                }
            }


        });
        // Same flow as the VK button, for Odnoklassniki.
        mOdnoklassnikiButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SocialType currentSocial = SocialHelper.getCurrentSocial(Settings.this);
                boolean socialDialogNeeded = currentSocial != SocialType.ODNOKLASSNIKI && currentSocial != SocialType.NONE;
                if (socialDialogNeeded)
                {
                    showDialog(getString(R.string.social_change_social), new IDialogListener()
                    {
                        @Override
                        public void ok(Dialog dialog)
                        {
                            processOdnoklassnikiClick(new IRequestListener()
                            {
                                @Override
                                public void success()
                                {
                                    updateSocialUI();
                                }
                                @Override
                                public void error()
                                {
                                    updateSocialUI();
                                }
                            });
                        }
                        @Override
                        public void cancel(Dialog dialog)
                        {

                        }
                    });
                }
                else
                {
                    processOdnoklassnikiClick(new IRequestListener()
                    {
                        @Override
                        public void success()
                        {
                            updateSocialUI();
                        }
                        @Override
                        public void error()
                        {
                            updateSocialUI();
                        }
                    });
                }
            }
        });
        // Decides from the stored flag, not from the checkbox, whose own toggle on click is
        // overwritten by updateSocialUI. Turning off only clears the flag and logs the network.
        // Turning on with no network chosen opens the network picker and refreshes on either
        // outcome; with a network chosen, it sets the flag and logs it.
        mTurnOnSocials.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                boolean needTurnOn = !SocialHelper.isActive(Settings.this);
                SocialType social = SocialHelper.getCurrentSocial(Settings.this);
                if (!needTurnOn)
                {
                    SocialHelper.saveActive(false, Settings.this);
                    updateSocialUI();

                    Map<String, String> param = new HashMap<String, String>();
                    param.put("social", SocialHelper.getCurrentSocial(Settings.this).toString());
                    AnalyticsLogger.logEvent("social_turned_off", param, Settings.this);
                }
                else
                {
                    if (social == SocialType.NONE)
                    {
                        showSocialDialog(new IDialogListener()
                        {
                            @Override
                            public void ok(Dialog dialog)
                            {
                                updateSocialUI();
                            }
                            @Override
                            public void cancel(Dialog dialog)
                            {
                                updateSocialUI();
                            }
                        });
                    }
                    else
                    {
                        SocialHelper.saveActive(true, Settings.this);
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("social", SocialHelper.getCurrentSocial(Settings.this).toString());
                        AnalyticsLogger.logEvent("social_turned_on", param, Settings.this);
                        updateSocialUI();
                    }
                }
            }
        });

        SocialHelper.isActive(this);
        SocialHelper.getCurrentSocial(this);
        // The background service is started on every creation of this screen; updateView and the
        // checkbox handlers read and change its state through its static methods.
        Intent startServiceIntent = new Intent(this, VoicechangerBackgroundService.class);
        startService(startServiceIntent);

        // Both checkboxes must be bound before updateView and before the first timer tick, since
        // both dereference them.
        mTurnOnQuickAnswerCheckbox = (CheckBox) findViewById(R.id.checkbox_turn_on_quick_answer);
        mTurnOnNotificationCheckbox = (CheckBox) findViewById(R.id.checkbox_turn_on_notification);
        updateView();

        // Turning off is immediate. Turning on goes through checkAllPermissions from the base
        // class. When it returns true, the overlay check follows at once; otherwise
        // onAllPermissionsRequestResult continues the chain after the user answers. The next poll
        // corrects the checkbox itself.
        mTurnOnQuickAnswerCheckbox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(VoicechangerBackgroundService.isQuickAnswerTurnedOn(Settings.this))
                {
                    VoicechangerBackgroundService.turnQuickAnswerOff(Settings.this);
                }
                else
                {
                    if(checkAllPermissions())
                    {
                        checkCanDrawOverlays();
                    }
                }
            }
        });

        // Notification has no permission gate here; it is toggled directly, and the poll updates
        // the checkbox.
        mTurnOnNotificationCheckbox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (VoicechangerBackgroundService.isNotificationTurnedOn(Settings.this))
                {
                    VoicechangerBackgroundService.turnNotificationOff(Settings.this);
                }
                else
                {
                    VoicechangerBackgroundService.turnNotificationOn(Settings.this);

                }
            }
        });
        // Starts the poll; the first tick runs one second after creation, and updateView above has
        // already set the initial state.
        runTimer();
        AnalyticsLogger.logEvent("enter_settings", null, this);
    }

    /**
     * Last step before enabling quick answer. On API 23+ without overlay permission, it explains
     * and, on OK, opens the system overlay settings for a result; quick answer is then enabled
     * only in onActivityResult, and Cancel leaves it off. Otherwise quick answer is enabled at
     * once.
     */
    private void checkCanDrawOverlays()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !android.provider.Settings.canDrawOverlays(this))
        {
            showDialog(getString(R.string.explanation_alert_window), new IDialogListener()
            {
                @Override
                public void ok(Dialog dialog)
                {
                    startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION), REQUEST_ACTION_MANAGE_OVERLAY_PERMISSION);
                }
                @Override
                public void cancel(Dialog dialog) {}
            }, false);
        }
        else
        {
            VoicechangerBackgroundService.turnQuickAnswerOn(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The result code is not used; the overlay permission is checked again instead, and below
        // API 23 the condition is simply true. The super call runs for every request, so the base
        // class still receives all results.
        if (requestCode == REQUEST_ACTION_MANAGE_OVERLAY_PERMISSION && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? android.provider.Settings.canDrawOverlays(this) : true))
        {
            VoicechangerBackgroundService.turnQuickAnswerOn(this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onAllPermissionsRequestResult()
    {
        if (isAllPermissionsGranted())
            checkCanDrawOverlays();
    }

    /**
     * The poll ends with the screen.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // timer is set by runTimer in onCreate, so it is non-null here. Cancelling ends the Timer
        // thread, and removing queued HANDLE_TIMER messages keeps a tick already posted from
        // calling updateView and runTimer after destruction.
        timer.cancel();
        handler.removeMessages(HANDLE_TIMER);
    }

    /**
     * Replaces any existing Timer with a fresh one holding a single delayed task. The task runs on
     * the Timer's own thread, so it only posts a message, and the view work happens in
     * handleMessage on the main thread.
     */
    private void runTimer()
    {
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                handler.sendMessage(handler.obtainMessage(HANDLE_TIMER));
            }
        }, TIMER_PERIOD * 1000L);
    }
}
