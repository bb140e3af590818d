package com.tech.golosomenyalka;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.tech.golosomenyalka.activity.Dialer;
import com.tech.golosomenyalka.activity.presets.PresetsHelper;
import com.tech.golosomenyalka.utils.ParamsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A call typed on Dialer's keypad.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDialerTest {

	@Test
	public void malformedNumberFromKeypadShowsFormatErrorAndSendsNoSms() {
		Application app = RuntimeEnvironment.getApplication();
		// The service number Presets saves from the server, so the call is not refused for want of one.
		ParamsHelper.savePhoneNumber(app, "+74993224575");

		Intent intent = new Intent(app, Dialer.class).putExtra(Dialer.INTENT_EXTRA_PRESET, 1);
		// Turned once: the fragment manager brings the pages back itself.
		ActivityController<Dialer> c = Robolectric.buildActivity(Dialer.class, intent).setup().recreate();
		// A newer intent's voice stays through the resume that follows it.
		c.pause().newIntent(new Intent(app, Dialer.class).putExtra(Dialer.INTENT_EXTRA_PRESET, 2)).resume();
		Dialer dialer = c.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PresetsHelper.getPresetLabel(2, dialer), ((TextView) dialer.findViewById(R.id.header_text)).getText().toString());

		dialer.findViewById(R.id.keyboardButton).performClick();
		dialer.findViewById(R.id.dialer_1).performClick();
		dialer.findViewById(R.id.dialer_2).performClick();
		assertTrue(dialer.findViewById(R.id.callButton).isEnabled());
		dialer.findViewById(R.id.callButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.error_format_call),
				((TextView) dialog.findViewById(R.id.alert_text)).getText().toString());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}
}
