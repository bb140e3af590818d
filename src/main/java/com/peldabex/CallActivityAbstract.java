package com.peldabex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Receives the system call intent (CALL, CALL_PRIVILEGED with a tel: number) and hands the number
 * to makeCall.
 */
public abstract class CallActivityAbstract extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String number = null;
		Uri data = intent.getData();
		if (data != null) {
			number = data.getSchemeSpecificPart();
		} else {
			number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		}
		if (number != null) {
			makeCall(number);
		}
		finish();
	}

	protected abstract void makeCall(String code);
}
