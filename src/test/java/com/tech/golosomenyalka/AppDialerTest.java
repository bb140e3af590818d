package com.tech.golosomenyalka;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.tech.golosomenyalka.activity.Dialer;
import com.tech.golosomenyalka.utils.ParamsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A call typed on Dialer's keypad, and Dialer's contacts tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDialerTest {

	@Test
	public void malformedNumberFromKeypadShowsFormatErrorAndSendsNoSms() {
		Application app = RuntimeEnvironment.getApplication();
		// The service number Presets saves from the server, so the call is not refused for want of one.
		ParamsHelper.savePhoneNumber(app, "+74993224575");

		Intent intent = new Intent(app, Dialer.class).putExtra(Dialer.INTENT_EXTRA_PRESET, 1);
		Dialer dialer = Robolectric.buildActivity(Dialer.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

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

	@Test
	public void contactsTabWithoutPermissionAsksForIt() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, Dialer.class).putExtra(Dialer.INTENT_EXTRA_PRESET, 1);
		Dialer dialer = Robolectric.buildActivity(Dialer.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(shadowOf(dialer).getLastRequestedPermission());
		assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(dialer).getLastRequestedPermission().requestedPermissions[0]);
	}
}
