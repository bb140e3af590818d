/*
 * Shows a message in a custom-layout toast at the bottom centre, reusing one static Toast while
 * calls come from the same context.
 */
package com.tech.golosomenyalka.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tech.golosomenyalka.R;

public class ToastDialog
{
	private static Toast lastToast = null;
	private static Context lastContext = null;
	
	/**
	 * Defaults to a long toast.
	 */
	public static void showMessage (Context context, String strText)
	{
		showMessage (context, strText, Toast.LENGTH_LONG);
	}
	
	public static void showMessage (Context context, String strText, int TIME)
	{
		// A new Toast is made only on the first call or when the context differs; a reused toast
		// keeps the duration it was created with, so TIME then has no effect.
		if((lastContext != context)||(lastToast == null))
			lastToast = Toast.makeText (context, "", TIME);
		
		lastToast.setGravity (Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 135);
		
			
		View inflatedView = LayoutInflater.from(context).inflate (R.layout.custom_toast, null);

		lastToast.setView (inflatedView);

		TextView txtMsg =(TextView) inflatedView.findViewById (R.id.message);
		txtMsg.setText (strText);
		
		lastToast.show ();
		lastContext = context;
	}
}
