/*
 * Callbacks for a dialog with two buttons and a cancel, each given the dialog.
 */
package com.tech.golosomenyalka.activity;

import android.app.Dialog;

public interface IDialog2ButtonsListener {
	void button1(Dialog dialog);
	void button2(Dialog dialog);
	void cancel(Dialog dialog);
}
