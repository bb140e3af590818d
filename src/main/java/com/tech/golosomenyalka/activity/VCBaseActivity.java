/*
 * Base activity for the app's call screens. It checks a number, collects the call details in
 * mCallData, waits for permissions, and then either dials the service number directly or first
 * sends a paid SMS order and dials once that SMS is reported sent. A Permissions object built in
 * onCreate hands control to the subclass's makeCall when every permission is granted. Shared
 * dialog helpers keep one instance each in the dialog fields. VK or Odnoklassniki login saves
 * friends and the active network. An auto-recall countdown resends the last call through the SMS
 * path when it reaches zero.
 */
package com.tech.golosomenyalka.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tech.golosomenyalka.CallData;
import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.activity.presets.PresetsHelper;
import com.tech.golosomenyalka.analytics.PhoneIdHelper;
import com.tech.golosomenyalka.analytics.VoipAnalytics;
import com.tech.golosomenyalka.call.MccMncCallAsyncHelper;
import com.tech.golosomenyalka.call.MccMncCallData;
import com.tech.golosomenyalka.call.MccMncCallDataHelper;
import com.tech.golosomenyalka.model.SmsOrderInfo;
import com.tech.golosomenyalka.permissions.Permissions;
import com.tech.golosomenyalka.sip.SipUtiles;
import com.tech.golosomenyalka.utils.ParamsHelper;
import com.tech.golosomenyalka.utils.PhoneNumberHelper;
import com.tech.golosomenyalka.utils.RegistrationHelper;
import com.tech.golosomenyalka.utils.VoicechangerApplication;
import com.tech.golosomenyalka.utils.smsOrder.IOrderListener;
import com.tech.golosomenyalka.utils.smsOrder.OrderHelper;
import com.gallanex.common.libs.analytics.utils.AnalyticsLogger;
import com.gallanex.gcm.notifications.async.IResponseListener;
import com.gallanex.gcm.notifications.async.Response;
import com.gallanex.social.common.IRequestListener;
import com.gallanex.social.common.SocialHelper;
import com.gallanex.social.common.SocialType;
import com.gallanex.social.odnoklassniki.OdnoklassnikiHelper;
import com.gallanex.social.vk.VkHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * prefs is never assigned in this class, yet directMakeCallSms writes through it. A subclass has
 * to set it before that path runs.
 */
public abstract class VCBaseActivity extends FragmentActivity {

    /**
     * Holds the general alert that showDialog shows. Each new showDialog call dismisses and
     * replaces it.
     */
    protected Dialog mDialog;
    protected Dialog mProgressDialog;
    protected Dialog mSocialDialog;
    protected Dialog mRecallDialog;
    /**
     * Ticks left in the auto-recall countdown. showRecallDialog sets it to 7 and
     * updateRecallDialog counts it down.
     */
    public int mRecallCounter = 0;
    /**
     * The callType given to auto-recall calls. The SMS receiver compares callType with the same
     * literal to decide whether to log success_recall.
     */
    public final String CallTypeRecall = "recall";
    protected SharedPreferences prefs;
    /**
     * Receiver for the sent result of the most recent SMS. directMakeCallSms replaces it on every
     * send.
     */
    protected BroadcastReceiver smsBroadcastReceiver;

    /**
     * Lets onStop and directMakeCallSms call unregisterReceiver only for a receiver that is
     * actually registered. Unregistering one that is not registered throws
     * IllegalArgumentException.
     */
    private boolean isReceiverRegistered = false;

    private Permissions permissions;

    /**
     * The call being prepared. checkAndMakeCall, checkOrders and updateRecallDialog create it. The
     * confirmation dialog in directMakeSmsCall and the SMS receiver read it.
     */
    protected CallData mCallData;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every method that uses permissions depends on this line, so none of them may run before
        // onCreate.
        permissions = new Permissions(this);
        permissions.setPermissionsListener(new Permissions.IPermissionsListener() {
            @Override
            public void allPermissionsGranted() {
                // Once Permissions reports that every permission is granted, control passes to the
                // subclass's makeCall.
                makeCall();
            }

            @Override
            public void allPermissionsRequestResult() {
                onAllPermissionsRequestResult();
            }
        });
    }

    /**
     * The subclass places the call here. It runs from the permissions listener set up in onCreate.
     */
    protected abstract void makeCall();

    /**
     * Empty hook that a subclass may override to react after a permission request has finished.
     */
    protected void onAllPermissionsRequestResult() {

    }

    @Override
    protected void onStop() {

        // Releases the SMS receiver when the activity stops. Resetting the flag keeps a later
        // onStop or send from unregistering it a second time.
        if (isReceiverRegistered) {
            unregisterReceiver(smsBroadcastReceiver);
            isReceiverRegistered = false;
        }

        super.onStop();
    }

    protected final boolean isAllPermissionsGranted() {
        return permissions.isAllPermissionsGranted();
    }

    /**
     * Shows a progress dialog while MCC/MNC call data loads. It then asks the user to confirm the
     * paid SMS, with the formatted price shown as the extra text. OK sends the SMS order through
     * directMakeCallSms.
     */
    protected void directMakeSmsCall() {
        showProgressDialog(getString(R.string.loading_call_data), null, false);
        MccMncCallAsyncHelper.loadMccMncData(this, new IResponseListener() {
            @Override
            public void result(Response response) {
                cancelProgressDialog();
                // The call data is read back from MccMncCallDataHelper after the load finishes;
                // the Response itself is not examined.
                final MccMncCallData mccMncCallData = MccMncCallDataHelper.getMccMncCallData(VCBaseActivity.this);

                String message = getString(R.string.sms_pay_alert);
                String price = mccMncCallData.getFormattedPrice();

                showDialog(message, new IDialogListener() {
                    @Override
                    public void ok(Dialog dialog) {
                        // mCallData is read when OK is pressed, not when directMakeSmsCall
                        // started.
                        directMakeCallSms(mCallData);
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        AnalyticsLogger.logEvent("cancel_send_sms", null, VCBaseActivity.this);
                    }
                }, true, null, String.format(getString(R.string.sms_pay_alert_2), price));
            }
        });
    }


    protected final boolean checkAllPermissions() {
        return permissions.checkAllPermissions();
    }

    /**
     * Overload that defaults to showing a cancel button.
     */
    protected final Dialog showDialog(final String message, final IDialogListener listener) {
        return showDialog(message, listener, true);
    }

    /**
     * Overload with no edit-text content and no extra text, so both of those views are hidden.
     */
    public final Dialog showDialog(final String message, final IDialogListener listener, boolean hasCancelButton) {
        return showDialog(message, listener, hasCancelButton, null, null);
    }

    /**
     * Builds the alert but does not show it. It cannot be cancelled with back, so only its buttons
     * close it. Each button dismisses first and then calls the listener, so listener must be
     * non-null.
     */
    protected final Dialog createDialog(final String message, final IDialogListener listener,
                                        boolean hasCancelButton, String editTextText, String aditionalText) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogItem = inflater.inflate(R.layout.dialog, null);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        ((TextView) dialogItem.findViewById(R.id.alert_text)).setText(message);

        // Only null hides the extra text; an empty string still leaves the view visible.
        TextView aditionalAlertTextView = (TextView) dialogItem.findViewById(R.id.aditional_alert_text);
        if (aditionalText != null) {
            aditionalAlertTextView.setVisibility(View.VISIBLE);
            aditionalAlertTextView.setText(aditionalText);
        } else {
            aditionalAlertTextView.setVisibility(View.GONE);
        }

        View okButton = dialogItem.findViewById(R.id.alert_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.ok(dialog);
            }
        });

        View buttonCancelPlace = dialogItem.findViewById(R.id.alert_button_cancel_place);
        View cancelButton = dialogItem.findViewById(R.id.alert_button_cancel);
        if (hasCancelButton) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    listener.cancel(dialog);
                }
            });
        } else {
            // With no cancel button, its placeholder is removed and the OK button is centred. The
            // cast requires the OK button to sit in a FrameLayout in R.layout.dialog.
            buttonCancelPlace.setVisibility(View.GONE);

            FrameLayout.LayoutParams okButtonLayoutParams = (FrameLayout.LayoutParams) okButton.getLayoutParams();
            okButtonLayoutParams.gravity = Gravity.CENTER;

            cancelButton.setVisibility(View.GONE);
        }

        // The edit field is shown only when initial text is given. This method never reads its
        // contents back.
        EditText editText = (EditText) dialogItem.findViewById(R.id.edit_text);
        if (editTextText != null) {
            editText.setVisibility(View.VISIBLE);
            editText.setText(editTextText);
        } else {
            editText.setVisibility(View.GONE);
        }

        dialog.setContentView(dialogItem);
        return dialog;
    }

    /**
     * Does nothing while the activity is finishing. Otherwise it dismisses the previous mDialog
     * and shows a new one. It returns null on every path, so callers reach the shown dialog
     * through mDialog.
     */
    protected final Dialog showDialog(final String message, final IDialogListener listener,
                                      boolean hasCancelButton, String editTextText, String aditionalText) {
        if (!isFinishing()) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = createDialog(message, listener, hasCancelButton, editTextText, aditionalText);
            mDialog.show();
        }
        return null;
    }

    /**
     * Replaces any earlier progress dialog and shows a new one. It returns that dialog, or null
     * while finishing. listener may be null and is consulted only by the cancel button.
     */
    protected final Dialog showProgressDialog(final String message, final IDialogListener listener, boolean hasCancelButton) {
        if (!isFinishing()) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            final Dialog dialog = mProgressDialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = LayoutInflater.from(this);
            final View dialogItem = inflater.inflate(R.layout.progress_dialog, null);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back can dismiss this dialog, and doing so does not call listener.cancel.
            dialog.setCancelable(true);

            ((TextView) dialogItem.findViewById(R.id.alert_text)).setText(message);

            View cancelButton = dialogItem.findViewById(R.id.alert_button_cancel);
            if (hasCancelButton) {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.cancel(dialog);
                        }
                    }
                });
            } else {
                cancelButton.setVisibility(View.GONE);
            }

            dialog.setContentView(dialogItem);

            dialog.show();

            return dialog;
        }
        return null;
    }

    /**
     * Dismisses the last progress dialog, if any. The reference is kept, so a repeat call just
     * dismisses the same dialog again.
     */
    protected final void cancelProgressDialog() {
        if (!isFinishing() && mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Shows the login choice. Choosing VK or Odnoklassniki swaps the buttons for the progress bar
     * while login runs. Success dismisses the dialog and calls listener.ok. An error brings the
     * buttons back so the user can try again. Unlike the other helpers, it does not dismiss an
     * earlier social dialog first.
     */
    protected final Dialog showSocialDialog(final IDialogListener listener) {
        if (!isFinishing()) {
            final Dialog dialog = mSocialDialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = LayoutInflater.from(this);
            final View dialogItem = inflater.inflate(R.layout.social_dialog, null);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);

            final View progressBar = dialogItem.findViewById(R.id.progressBar);
            final View socialButtons = dialogItem.findViewById(R.id.social_buttons);

            progressBar.setVisibility(View.GONE);
            socialButtons.setVisibility(View.VISIBLE);

            View cancelButton = dialogItem.findViewById(R.id.alert_button_cancel);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callbacks use the mSocialDialog field, so they act on the most recently
                    // created social dialog.
                    mSocialDialog.dismiss();
                    listener.cancel(mSocialDialog);
                }
            });

            View vk = dialogItem.findViewById(R.id.vk);
            vk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressBar.setVisibility(View.VISIBLE);
                    socialButtons.setVisibility(View.GONE);

                    processVkClick(new IRequestListener() {
                        @Override
                        public void success() {
                            progressBar.setVisibility(View.GONE);
                            socialButtons.setVisibility(View.VISIBLE);

                            mSocialDialog.dismiss();
                            listener.ok(mSocialDialog);
                        }

                        @Override
                        public void error() {
                            progressBar.setVisibility(View.GONE);
                            socialButtons.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });

            View odnoklassniki = dialogItem.findViewById(R.id.odnoklassniki);
            odnoklassniki.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressBar.setVisibility(View.VISIBLE);
                    socialButtons.setVisibility(View.GONE);

                    processOdnoklassnikiClick(new IRequestListener() {
                        @Override
                        public void success() {
                            progressBar.setVisibility(View.GONE);
                            socialButtons.setVisibility(View.VISIBLE);

                            mSocialDialog.dismiss();
                            listener.ok(mSocialDialog);
                        }

                        @Override
                        public void error() {
                            progressBar.setVisibility(View.GONE);
                            socialButtons.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });


            dialog.setContentView(dialogItem);

            dialog.show();

            return dialog;
        }
        return null;
    }

    /**
     * Chain: authorize, then load and save friends. It then marks social login active, stores
     * ODNOKLASSNIKI as current, clears the auth-error flag, reports success and logs analytics. A
     * failure at either step shows a dialog with no cancel button and calls listener.error.
     */
    public final void processOdnoklassnikiClick(final IRequestListener listener) {
        OdnoklassnikiHelper.authorize(new IRequestListener() {
            @Override
            public void success() {
                OdnoklassnikiHelper.getAndSaveFriends(new IRequestListener() {
                    @Override
                    public void success() {
                        // The previous network is read before saving. Example: NONE logs
                        // social_added with social=odnoklassniki. VK becomes ODNOKLASSNIKI, which
                        // differs, so social_changed is logged. If it was already ODNOKLASSNIKI,
                        // nothing is logged.
                        SocialType oldSocial = SocialHelper.getCurrentSocial(VCBaseActivity.this);

                        SocialHelper.saveActive(true, VCBaseActivity.this);
                        SocialHelper.saveCurrentSocial(SocialType.ODNOKLASSNIKI, VCBaseActivity.this);
                        SocialHelper.saveAuthorisationError(false, VCBaseActivity.this);

                        listener.success();

                        // Read again after the save so the comparison uses the stored value.
                        SocialType curSocial = SocialHelper.getCurrentSocial(VCBaseActivity.this);


                        if (oldSocial == SocialType.NONE) {
                            Map<String, String> flurryParams = new HashMap<>();
                            flurryParams.put("social", "odnoklassniki");
                            AnalyticsLogger.logEvent("social_added", flurryParams, VCBaseActivity.this);
                        } else if (oldSocial != curSocial) {
                            Map<String, String> flurryParams = new HashMap<>();
                            // old_social is written as vk whatever the previous non-NONE value
                            // was.
                            flurryParams.put("old_social", "vk");
                            flurryParams.put("new_social", "odnoklassniki");
                            AnalyticsLogger.logEvent("social_changed", flurryParams, VCBaseActivity.this);
                        }
                    }

                    @Override
                    public void error() {
                        showDialog(getString(R.string.social_error_loading_friends), new IDialogListener() {
                            @Override
                            public void ok(Dialog dialog) {

                            }

                            @Override
                            public void cancel(Dialog dialog) {

                            }
                        }, false);

                        listener.error();
                    }
                }, true, VCBaseActivity.this);
            }

            @Override
            public void error() {
                showDialog(getString(R.string.social_error_authorization), new IDialogListener() {
                    @Override
                    public void ok(Dialog dialog) {

                    }

                    @Override
                    public void cancel(Dialog dialog) {

                    }
                }, false);

                listener.error();
            }
        }, this);
    }

    /**
     * Same chain as processOdnoklassnikiClick, with VK stored as current and the analytics keys
     * mirrored. Initialize registers the result listener, and Authorize then starts the login.
     */
    public final void processVkClick(final IRequestListener listener) {
        VkHelper.Initialize(this, new IRequestListener() {
            @Override
            public void success() {
                VkHelper.getAndSaveFriends(new IRequestListener() {
                    @Override
                    public void success() {
                        SocialType oldSocial = SocialHelper.getCurrentSocial(VCBaseActivity.this);

                        SocialHelper.saveActive(true, VCBaseActivity.this);
                        SocialHelper.saveCurrentSocial(SocialType.VK, VCBaseActivity.this);
                        SocialHelper.saveAuthorisationError(false, VCBaseActivity.this);

                        listener.success();

                        SocialType curSocial = SocialHelper.getCurrentSocial(VCBaseActivity.this);

                        if (oldSocial == SocialType.NONE) {
                            Map<String, String> flurryParams = new HashMap<>();
                            flurryParams.put("social", "vk");
                            AnalyticsLogger.logEvent("social_added", flurryParams, VCBaseActivity.this);
                        } else if (oldSocial != curSocial) {
                            Map<String, String> flurryParams = new HashMap<>();
                            flurryParams.put("old_social", "odnoklassniki");
                            flurryParams.put("new_social", "vk");
                            AnalyticsLogger.logEvent("social_changed", flurryParams, VCBaseActivity.this);
                        }
                    }

                    @Override
                    public void error() {
                        showDialog(getString(R.string.social_error_loading_friends), new IDialogListener() {
                            @Override
                            public void ok(Dialog dialog) {

                            }

                            @Override
                            public void cancel(Dialog dialog) {

                            }
                        }, false);

                        listener.error();
                    }
                }, true, VCBaseActivity.this);
            }

            @Override
            public void error() {
                showDialog(getString(R.string.social_error_authorization), new IDialogListener() {
                    @Override
                    public void ok(Dialog dialog) {

                    }

                    @Override
                    public void cancel(Dialog dialog) {

                    }
                }, false);

                listener.error();
            }
        });
        // Called after Initialize has received the listener that handles the login result.
        VkHelper.Authorize();
    }

    /**
     * Entry point used once mCallData is filled. Permissions takes it from there.
     */
    protected void tryToMakeCall() {
        permissions.tryToMakeCall();
    }

    /**
     * The parameter hides the field, so the field is reached through this. The super call hands
     * a fragment's request (the contacts tab's) its result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The setting is read with a Global key through Settings.System. A missing value defaults to
     * 0, which counts as off.
     */
    protected static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Three outcomes. A non-SIP setup with no stored phone number gets a dialog whose OK exits the
     * app. A number rejected by validateNumber gets a format error. Anything else fills a new
     * mCallData and goes to the permission check.
     */
    protected void checkAndMakeCall(final String number, int preset, final String callType,
                                    CallFromType callFromType, String numberRepresentation) {

        final String code = PresetsHelper.getPresetCode(preset, this);

        boolean sip = SipUtiles.useSip(this);

        String phoneNumber = ParamsHelper.getPhoneNumber(this);
        // SIP calls do not need the stored phone number, so only the non-SIP path stops here.
        if (!sip && phoneNumber == null) {
            showDialog(getString(R.string.no_service_country), new IDialogListener() {
                @Override
                public void ok(Dialog dialog) {
                    VoicechangerApplication.exitApplication();
                }

                @Override
                public void cancel(Dialog dialog) {

                }
            }, false);
        } else if (PhoneNumberHelper.validateNumber(number).equalsIgnoreCase("ErrorFormat")) {
            // validateNumber signals a rejected number with the marker ErrorFormat, compared
            // ignoring case.
            showDialog(getString(R.string.error_format_call), new IDialogListener() {
                @Override
                public void ok(Dialog dialog) {

                }

                @Override
                public void cancel(Dialog dialog) {

                }
            }, false);
        } else {
            // A fresh CallData each time keeps fields from an earlier call from carrying over.
            // numberRepresentation is set only on this path.
            mCallData = new CallData();
            mCallData.code = code;
            mCallData.preset = preset;
            mCallData.number = number;
            mCallData.callType = callType;
            mCallData.callFromType = callFromType;
            mCallData.numberRepresentation = numberRepresentation;

            tryToMakeCall();
        }
    }

    /**
     * Builds the receiver for the sent result of one SMS. getResultCode() is the code the SMS
     * sender gives the sent PendingIntent. Only Activity.RESULT_OK takes the success branch and places
     * the call; every other result code takes the error branch.
     */
    public void setSmsBroadcastReceiver(final CallData callData, final String smsText) {
        // A new receiver is built for each send, capturing that send's callData and smsText.
        smsBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The sending progress dialog closes on any result, success or failure.
                cancelProgressDialog();
                switch (getResultCode()){
                    default:
                        System.out.println("Status: sent");
                        // сообщение не отправлено
                        Map<String, String> flurryParams = new HashMap<>();
                        flurryParams.put("type", "cancel");
                        AnalyticsLogger.logEvent("error_send_sms", flurryParams, VCBaseActivity.this);

                        // The dialog has no cancel button. Closing it with OK runs checkOrders to
                        // offer any unfinished order.
                        showDialog(getString(R.string.error_send_sms_cancel), new IDialogListener() {
                            @Override
                            public void ok(Dialog dialog) {
                                checkOrders();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                checkOrders();
                            }
                        }, false);
                        break;
                    case Activity.RESULT_OK:
                        // сообщение успешно отправлено

                        Map<String, String> smsflurryParams = new HashMap<>();
                        smsflurryParams.put("sms_test", smsText);
                        AnalyticsLogger.logEvent("success_send_sms", smsflurryParams, VCBaseActivity.this);

                        // Only calls whose callType is the literal recall, the same as
                        // CallTypeRecall, log success_recall. callType must be non-null here.
                        if (callData.callType.equals("recall")) {
                            Map<String, String> successRecall = new HashMap<>();
                            successRecall.put("sms_test", smsText);
                            AnalyticsLogger.logEvent("success_recall", successRecall, VCBaseActivity.this);
                        }

                        // The call is placed with mCallData as it stands when the result arrives.
                        directMakeCall(mCallData);
                }
            }
        };
    }

    /**
     * Airplane mode stops the send with a notice. Otherwise it builds the order text, registers a
     * receiver for this send only, and sends the SMS to the number from the MCC/MNC data. It
     * copies the message into the sent box and sets sms_call.
     */
    protected void directMakeCallSms(CallData callData) {
        if (isAirplaneModeOn(this)) {
            showDialog(getString(R.string.turn_off_airplane_mode), new IDialogListener() {
                @Override
                public void ok(Dialog dialog) {
                }

                @Override
                public void cancel(Dialog dialog) {

                }
            }, false);
        } else {
            //создание смс
            String clearNumber = PhoneNumberHelper.validateNumber(callData.number).replaceAll("[^\\d]", "");
            // The channel code depends on where the call was started from.
            String channelCode = ParamsHelper.getChannelCode(this, callData.callFromType);

            // Fields are joined by semicolons after the prefix and a space. The number is
            // validateNumber's output with every non-digit removed. Example: +1 (555) 010-9999
            // becomes 15550109999, giving "<prefix> <channel>;<code>;0;15550109999;<deviceId>".
            String smsText = String.format("%s %s;%s;%s;%s;%s", getString(R.string.sms_prefix), channelCode, callData.code, "0", clearNumber, PhoneIdHelper.getDeviceId(this));
            //отправка смс
            SmsManager sms = SmsManager.getDefault();
            // A random UUID gives each send its own action, so a sent broadcast matches only the
            // receiver registered for that send. setPackage keeps the broadcast inside this app.
            String SENT = getPackageName() + ".sent." + UUID.randomUUID().toString();
            Intent sentIntent = new Intent(SENT);
            sentIntent.setPackage(getPackageName());
            PendingIntent sentPI = PendingIntent.getBroadcast(getApplicationContext(), 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The receiver is built and registered before sendTextMessage, so the sent result
            // cannot arrive before anything is listening for it. The flag lets onStop unregister
            // it exactly once; an earlier send's receiver is released first.
            if (isReceiverRegistered) {
                unregisterReceiver(smsBroadcastReceiver);
            }
            setSmsBroadcastReceiver(callData, smsText);
            registerReceiver(smsBroadcastReceiver, new IntentFilter(SENT));
            isReceiverRegistered = true;
            // No cancel button and empty callbacks. The receiver closes this dialog through
            // cancelProgressDialog.
            showProgressDialog(getString(R.string.sending_sms), new IDialogListener() {
                @Override
                public void ok(Dialog dialog) {

                }

                @Override
                public void cancel(Dialog dialog) {

                }
            }, false);

            // The destination comes from whatever MCC/MNC data is stored. directMakeSmsCall loads
            // it first, but the recall path uses what is already saved.
            MccMncCallData mccMncCallData = MccMncCallDataHelper.getMccMncCallData(this);
            String smsPhone = mccMncCallData.getNumber();
            // Only a sent PendingIntent is passed; no delivery report is requested.
            sms.sendTextMessage(smsPhone, null, smsText, sentPI,  null);

            // Writes a copy of the message into the system sent-SMS provider. Any exception from
            // that insert is ignored, so the send goes ahead regardless.
            try {
                ContentValues values = new ContentValues();
                values.put("address", smsPhone);
                values.put("body", smsText);
                values.put("read", true);
                getContentResolver().insert(Uri.parse("content://sms/sent"), values);
            } catch (Exception e) {
            }

            // commit writes synchronously before the method returns.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("sms_call", true);
            editor.commit();
        }
    }

    /**
     * Replaces any earlier recall dialog and starts the count at 7. The dialog does not tick on
     * its own: each updateRecallDialog call moves it down by one. Both buttons dismiss first and
     * then call listener.
     */
    protected Dialog showRecallDialog(final IDialogListener listener) {
        if (!isFinishing()) {
            if (mRecallDialog != null) {
                mRecallDialog.dismiss();
            }
            final Dialog dialog = mRecallDialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = LayoutInflater.from(this);
            final View dialogItem = inflater.inflate(R.layout.auto_recall_dialog, null);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);

            mRecallCounter = 7;
            TextView textView = (TextView) dialogItem.findViewById(R.id.alert_text);
            textView.setText(String.format(getString(R.string.auto_recall_text), String.valueOf(mRecallCounter)));

            TextView aditionalAlertTextView = (TextView) dialogItem.findViewById(R.id.aditional_alert_text);
            aditionalAlertTextView.setText(getString(R.string.auto_recall_text_2));

            View cancelButton = dialogItem.findViewById(R.id.alert_button_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    listener.cancel(dialog);
                }
            });

            View alertButton = dialogItem.findViewById(R.id.alert_button);
            alertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    listener.ok(dialog);
                }
            });


            dialog.setContentView(dialogItem);

            dialog.show();

            return dialog;
        }
        return null;
    }

    /**
     * Dismisses the recall dialog but leaves mRecallDialog set.
     */
    protected void cancelRecallDialog() {
        if (!isFinishing() && mRecallDialog != null) {
            mRecallDialog.dismiss();
        }
    }

    /**
     * Skipped for SIP. Otherwise it asks OrderHelper for a pending order. Status code 0 means
     * unfinished, and a dialog then offers to call its destination. OK dials straight away with
     * the order's number and preset, without sending another SMS.
     */
    public void checkOrders() {
        if(!SipUtiles.useSip(this)) {
        OrderHelper.requestOrder(new IOrderListener() {
            @Override
            public void result(final SmsOrderInfo smsOrderInfo) {
                // A null result or any non-zero status shows nothing.
                if (smsOrderInfo != null && smsOrderInfo.getStatusCode() == 0) {
                    String message = String.format(getString(R.string.not_finished_order), smsOrderInfo.getDestination());
                    showDialog(message, new IDialogListener() {
                        @Override
                        public void ok(Dialog dialog) {

                            mCallData = new CallData();
                            mCallData.number = smsOrderInfo.getDestination();
                            mCallData.code = smsOrderInfo.getPreset();
                            mCallData.callType = "not_finished_order";
                            mCallData.callFromType = CallFromType.USUAL;
                            directMakeCall(mCallData);
                        }

                        @Override
                        public void cancel(Dialog dialog) {

                        }
                    });
                }
            }
        });
        }
    }

    /**
     * Without CALL_PHONE it starts the permission check and returns without dialing. Otherwise it
     * records the target in RegistrationHelper, logs analytics and dials the stored service
     * number, not callData.number.
     */
    protected void directMakeCall(final CallData callData) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            checkAllPermissions();
        } else {
            String phoneNumber = ParamsHelper.getPhoneNumber(this);
            final String originalNumber = callData.number;
            String clearNumber = PhoneNumberHelper.validateNumber(callData.number).replaceAll("[^\\d]", "");
            // The dialed URI is the stored phone number; the target number travels only through
            // RegistrationHelper and analytics.
            String dtmfNumber = "tel:" + phoneNumber;
            // updateRecallDialog reads the saved number, preset and call origin back to rebuild a
            // recall.
            RegistrationHelper.getInstance().saveLastNumber(callData.number);
            RegistrationHelper.getInstance().saveLastPreset(callData.code);
            RegistrationHelper.getInstance().saveLastCallFromType(callData.callFromType);
            RegistrationHelper.getInstance().setNeedSendNumber(true);

            Map<String, String> flurryParams = new HashMap<>();

            flurryParams.put("presetCode", callData.code);
            flurryParams.put("dial", dtmfNumber);
            flurryParams.put("phone_clear", clearNumber);
            flurryParams.put("phone", originalNumber);
            flurryParams.put("callType", callData.callType);
            flurryParams.put("language", Locale.getDefault().getDisplayLanguage());
            flurryParams.put("languageCode", Locale.getDefault().getLanguage());

            AnalyticsLogger.logEvent("log: call", flurryParams, this);
            VoipAnalytics.logEvent("log: call", flurryParams);

            // First tries the com.android.phone package. If that throws, for example
            // ActivityNotFoundException, it retries without a package so the system picks the
            // dialer. An exception from the retry propagates.
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setPackage("com.android.phone");
                callIntent.setData(Uri.parse(dtmfNumber));
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                callIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                startActivity(callIntent);
            } catch (Exception e) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(dtmfNumber));
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                callIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                startActivity(callIntent);
            }
        }
    }

    /**
     * One countdown tick: decrement the counter and redraw the text. Example: starting at 7, the
     * seventh call shows 0, closes the dialog, logs try_to_recall and sends the last saved call
     * through the SMS path as a recall.
     */
    public void updateRecallDialog() {
        if (mRecallDialog != null) {
            mRecallCounter--;

            TextView textView = (TextView) mRecallDialog.findViewById(R.id.alert_text);
            textView.setText(String.format(getString(R.string.auto_recall_text), String.valueOf(mRecallCounter)));

            // Only the tick that lands exactly on 0 starts the recall.
            if (mRecallCounter == 0) {
                cancelRecallDialog();
                AnalyticsLogger.logEvent("try_to_recall", null, this);
                RegistrationHelper registrationHelper = RegistrationHelper.getInstance();

                mCallData = new CallData();
                mCallData.number = registrationHelper.getLastNumber();
                mCallData.code = registrationHelper.getLastPreset();
                mCallData.callType = CallTypeRecall;
                mCallData.callFromType = registrationHelper.getLastCallFromType();

                // Going through the SMS path means the airplane-mode check applies. callType
                // recall makes the receiver log success_recall once the SMS is sent.
                directMakeCallSms(mCallData);
            }
        } else {
            cancelRecallDialog();
        }
    }
}
