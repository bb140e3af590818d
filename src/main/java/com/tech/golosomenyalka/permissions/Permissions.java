/*
 * Checks and requests the runtime permissions an activity needs, sometimes showing an explanation
 * dialog before the system prompt. checkAllPermissions covers SMS sending, calling, storage
 * writing and contacts reading under one request code, while tryToMakeCall covers only SMS and
 * calling under another. The activity must forward its permission results to
 * onRequestPermissionsResult, which reports through the optional IPermissionsListener and, for the
 * SMS-and-call code, shows a dialog naming any permission still denied.
 */
package com.tech.golosomenyalka.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.activity.IDialogListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Permissions {

    /**
     * Request codes that tell the two request flows apart when results come back.
     */
    protected static final int REQUEST_PERMISSION_SEND_SMS_CALL = 2;
    protected static final int REQUEST_PERMISSION_ALL = 3;

    private Activity activity;

    /**
     * allPermissionsGranted fires when SMS and calling are both granted in the tryToMakeCall flow;
     * allPermissionsRequestResult fires after every result for either request code.
     */
    public interface IPermissionsListener {
        void allPermissionsGranted();
        void allPermissionsRequestResult();
    }

    /**
     * May be null; every call site checks before use.
     */
    private IPermissionsListener permissionsListener;

    public Permissions(Activity activity) {
        this.activity = activity;
    }

    public void setPermissionsListener(@Nullable IPermissionsListener permissionsListener) {
        this.permissionsListener = permissionsListener;
    }

    private void showDialog(Dialog dialog) {
        // Skips showing when the activity is finishing, so no dialog is attached to a window that
        // is going away.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Builds a non-cancelable dialog from R.layout.dialog; a null aditionalText or editTextText
     * hides that view, and showCancelButton false hides cancel and centers OK. Both buttons
     * dismiss and then call the listener, so the listener must not be null.
     */
    private Dialog createDialog(String message,
                                final IDialogListener listener,
                                boolean showCancelButton,
                                String editTextText,
                                String aditionalText) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogItem = inflater.inflate(R.layout.dialog, null);

        // A transparent window background, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside taps do not close it; only the buttons do.
        dialog.setCancelable(false);

        TextView alertTextView = (TextView) dialogItem.findViewById(R.id.alert_text);
        alertTextView.setText(message);

        TextView aditionalAlertTextView = (TextView) dialogItem.findViewById(R.id.aditional_alert_text);
        if (aditionalText != null) {
            aditionalAlertTextView.setVisibility(View.VISIBLE);
            aditionalAlertTextView.setText(aditionalText);
        } else {
            aditionalAlertTextView.setVisibility(View.GONE);
        }

        View buttonOk = dialogItem.findViewById(R.id.alert_button);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback, so a permission prompt started from ok appears
                // with this dialog already gone.
                dialog.dismiss();
                listener.ok(dialog);
            }
        });

        View buttonCancelPlace = dialogItem.findViewById(R.id.alert_button_cancel_place);
        View buttonCancel = dialogItem.findViewById(R.id.alert_button_cancel);
        if (showCancelButton) {
            buttonCancel.setVisibility(View.VISIBLE);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.cancel(dialog);
                }
            });
        } else {
            buttonCancelPlace.setVisibility(View.GONE);

            // The cast needs the OK button's parent in the layout to be a FrameLayout.
            FrameLayout.LayoutParams paramsOk = (FrameLayout.LayoutParams) buttonOk.getLayoutParams();
            paramsOk.gravity = Gravity.CENTER;

            buttonCancel.setVisibility(View.GONE);
        }

        EditText editText = (EditText) dialogItem.findViewById(R.id.edit_text);
        // Shown only when text is given; nothing here reads back what is typed.
        if (editTextText != null) {
            editText.setVisibility(View.VISIBLE);
            editText.setText(editTextText);
        } else {
            editText.setVisibility(View.GONE);
        }

        dialog.setContentView(dialogItem);
        return dialog;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // PERMISSIONS
    /////////////////////////////////////////////////////////////////////////////////////////////

    public boolean isAllPermissionsGranted() {
        // Only reads state for the four permissions; it shows no dialog and starts no request.
        List<String> permissionsList = new LinkedList<>();
        permissionsList.add(Manifest.permission.SEND_SMS);
        permissionsList.add(Manifest.permission.CALL_PHONE);
        permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionsList.add(Manifest.permission.READ_CONTACTS);

        boolean allGranted = true;
        for (String permission : permissionsList) {
            // Overwritten on each pass, and the break keeps the first false, so the result is true
            // only when all four are granted.
            allGranted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            if (!allGranted) {
                break;
            }
        }

        return allGranted;
    }

    /**
     * Appends the permission to the list when it is not granted, and returns false only when it is
     * missing and the platform says no rationale should be shown; granted permissions, or missing
     * ones with a rationale, return true.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);

            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true only when all four are already granted; whenever a request is started it
     * returns false and the outcome arrives through onRequestPermissionsResult.
     */
    public boolean checkAllPermissions() {
        final List<String> permissionsList = new LinkedList<>();
        List<String> permissionsNeeded = new LinkedList<>();

        boolean granted = true;

        // Example: SEND_SMS missing with no rationale lands in both lists, so the explanation
        // dialog is shown before the request; if a rationale were due it would only be in
        // permissionsList and be requested directly.
        if (!addPermission(permissionsList, Manifest.permission.SEND_SMS)) {
            permissionsNeeded.add(activity.getString(R.string.permission_name_send_sms));
            granted = false;
        }

        if (!addPermission(permissionsList, Manifest.permission.CALL_PHONE)) {
            permissionsNeeded.add(activity.getString(R.string.permission_name_call));
            granted = false;
        }

        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionsNeeded.add(activity.getString(R.string.permission_name_storage));
            granted = false;
        }

        if (!addPermission(permissionsList, Manifest.permission.READ_CONTACTS)) {
            permissionsNeeded.add(activity.getString(R.string.permission_name_contacts));
            granted = false;
        }

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                String message = activity.getString(R.string.explanation_all_permissions);
                Dialog dialog = createDialog(message, new IDialogListener() {
                    @Override
                    public void ok(Dialog dialog) {
                        // With no cancel button, OK is the only way out, so this dialog always
                        // leads to the request.
                        activity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                REQUEST_PERMISSION_ALL);
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                    }
                }, false, null, null);
                showDialog(dialog);
            } else {
                activity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_PERMISSION_ALL);
            }

            // Forces false even when every missing permission had a rationale and so left granted
            // untouched, since a request is now pending.
            granted = false;
        }

        return granted;
    }

    /**
     * The activity passes its own permission callback here; other request codes are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_SEND_SMS_CALL: {
                Map<String, Integer> perms = new HashMap<>();

                // Initial: the current state, which a cancelled request's empty result leaves as is
                perms.put(Manifest.permission.SEND_SMS, ContextCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS));
                perms.put(Manifest.permission.CALL_PHONE, ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE));

                // Fill with results
                for (int i = 0; i < permissions.length; i++) {
                    // Returned results override the current state; a cancelled request gives empty
                    // arrays and the loop leaves the map as it was.
                    perms.put(permissions[i], grantResults[i]);
                }
                // Check for both permissions
                if (perms.get(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    if (permissionsListener != null) {
                        permissionsListener.allPermissionsGranted();
                    }
                } else {
                    // This branch runs only when at least one is denied, so the list below is
                    // never empty and get(0) has an entry.
                    List<String> permissionsNeeded = new LinkedList<>();
                    if (perms.get(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(activity.getString(R.string.permission_name_send_sms));
                    }
                    if (perms.get(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(activity.getString(R.string.permission_name_call));
                    }

                    // With both denied the text is the explanation, a space, the SMS name, a comma
                    // and the call name.
                    String message = activity.getString(R.string.explanation_not_grand_multiple_permissions) + " " +
                            permissionsNeeded.get(0);
                    for (int i = 1; i < permissionsNeeded.size(); i++) {
                        message = message + ", " + permissionsNeeded.get(i);
                    }

                    // Empty handlers: the dialog only informs and starts no new request.
                    Dialog dialog = createDialog(message, new IDialogListener() {
                        @Override
                        public void ok(Dialog dialog) {
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                        }
                    }, false, null, null);
                    showDialog(dialog);
                }

                // Called whether or not both were granted, so on success the listener gets both
                // callbacks.
                if (permissionsListener != null) {
                    permissionsListener.allPermissionsRequestResult();
                }
            } break;

            case REQUEST_PERMISSION_ALL: {
                // Results for this code are not inspected; a listener can call
                // isAllPermissionsGranted to learn the outcome.
                if (permissionsListener != null) {
                    permissionsListener.allPermissionsRequestResult();
                }
            } break;
        }
    }

    /**
     * Like checkAllPermissions but for SMS and calling only, with the explanation message listing
     * which permissions need it; when both are already granted the listener is told at once,
     * otherwise the request's outcome comes back through onRequestPermissionsResult.
     */
    public void tryToMakeCall() {
        final List<String> permissionsList = new LinkedList<>();
        List<String> permissionsNeeded = new LinkedList<>();

        if (!addPermission(permissionsList, Manifest.permission.SEND_SMS)) {
            permissionsNeeded.add(activity.getString(R.string.permission_name_send_sms));
        }

        if (!addPermission(permissionsList, Manifest.permission.CALL_PHONE)) {
            permissionsNeeded.add(activity.getString(R.string.permission_name_call));
        }

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // The names are joined with a comma and space after the explanation text, in
                // SMS-then-call order.
                String message = activity.getString(R.string.explanation_multiple_permissions) + " " +
                        permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++) {
                    message = message + ", " + permissionsNeeded.get(i);
                }

                Dialog dialog = createDialog(message, new IDialogListener() {
                    @Override
                    public void ok(Dialog dialog) {
                        activity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                REQUEST_PERMISSION_SEND_SMS_CALL);
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                    }
                }, false, null, null);
                showDialog(dialog);
            } else {
                activity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_PERMISSION_SEND_SMS_CALL);
            }
        } else {
            if (permissionsListener != null) {
                permissionsListener.allPermissionsGranted();
            }
        }
    }
}
