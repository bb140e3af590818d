/*
 * Callbacks for a dialog's ok and cancel, each given the dialog.
 */
package com.tech.golosomenyalka.activity;

import android.app.Dialog;

public interface IDialogListener {
	void ok(Dialog dialog);
	void cancel(Dialog dialog);
}
