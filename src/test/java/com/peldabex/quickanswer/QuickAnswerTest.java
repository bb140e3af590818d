/*
 * Feeds the app the broadcasts the system would send: SMS_RECEIVED carrying a hand-built PDU, and
 * PHONE_STATE_CHANGED after the telephony shadow's call state is set. It then inspects the views
 * the quick-answer popups add to the window manager. find walks every window's view tree depth
 * first to collect views by id, and texts reads their text in that order, so tests can compare
 * bodies such as "[One, Two]". Replies are read back from the SmsManager shadow, which tearDown
 * resets along with the popups. Two tests go on into Presets and Settings, polling with await
 * until main-looper and background work has finished.
 */
package com.peldabex.quickanswer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.peldabex.R;
import com.peldabex.VoicechangerBackgroundService;
import com.tech.golosomenyalka.activity.CallActivity;
import com.tech.golosomenyalka.activity.CallFromType;
import com.tech.golosomenyalka.activity.Presets;
import com.tech.golosomenyalka.activity.Settings;
import com.tech.golosomenyalka.activity.presets.PresetsHelper;
import com.tech.golosomenyalka.analytics.PhoneIdHelper;
import com.tech.golosomenyalka.utils.ParamsHelper;
import com.tech.golosomenyalka.utils.UpdateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.DataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quick answer as a user meets it: SMS and phone-state broadcasts as the system sends them, the
 * popups they make in the window manager, and the buttons of the answer panel.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickAnswerTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Static fields written by earlier broadcasts are cleared, so state left by another test
		// does not carry into this one.
		QuickAnswerSettingsHelper.lastPhoneState = null;
		QuickAnswerSettingsHelper.lastIncomingNumbe = null;
		// Overlay permission and quick answer are on by default; tests that need them off turn
		// them off themselves.
		ShadowSettings.setCanDrawOverlays(true);
		VoicechangerBackgroundService.turnQuickAnswerOn(app);
		// a SIM's subscription: divideMessage asks the telephony service, which is not here, only without one
		ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
	}

	@After
	public void tearDown() {
		// Deletes the popups made during this test, so they do not remain when the next test
		// counts windows.
		QuickAnswerPopupFactory.deleteAll();
		// SmsManager.getDefault() is one object for every test of the run
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		// Puts back the default subscription id replaced in setUp.
		ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", SubscriptionManager.DEFAULT_SUBSCRIPTION_ID);
	}

	@Test
	public void smsShowsOnePopupWithTextAndTime() {
		sms("+79160000001", "Hello there");
		// The map is keyed by the sender number exactly as sent, plus included.
		QuickAnswerPopup popup = QuickAnswerPopupFactory.getQuickAnswerPopupsMap().get("+79160000001");
		assertEquals(QuickAnswerPopupStates.OPENED, popup.getState());
		// Two windows: the popup's image and its answer panel.
		assertEquals(2, windows().size());
		assertEquals("[Hello there]", texts(R.id.quick_answer_message_body).toString());
		String time = popup.getNotifyInfoList().get(0).getFormattedDate(app);
		// The formatted time is expected as two digits, a colon and two digits.
		assertTrue(time.matches("\\d\\d:\\d\\d"));
		assertEquals("[" + time + "]", texts(R.id.quick_answer_message_date).toString());
	}

	@Test
	public void secondSmsFromSameNumberGoesIntoSamePopup() {
		sms("+79160000001", "One");
		sms("+79160000001", "Two");
		assertEquals(1, QuickAnswerPopupFactory.getQuickAnswerPopupsMap().size());
		assertEquals("[One, Two]", texts(R.id.quick_answer_message_body).toString());
	}

	@Test
	public void fifthNumberEvictsOldestPopup() {
		for (int i = 1; i <= 5; i++) {
			sms("+7916000000" + i, "Text " + i);
		}
		// Five senders leave four popups, and the first sender's is the one gone.
		assertEquals(4, QuickAnswerPopupFactory.getQuickAnswerPopupsMap().size());
		assertFalse(QuickAnswerPopupFactory.getQuickAnswerPopupsMap().containsKey("+79160000001"));
		// four images and the answer panel of the newest popup
		assertEquals(5, windows().size());
		assertEquals("[Text 5]", texts(R.id.quick_answer_message_body).toString());
	}

	@Test
	public void quickAnswerOffShowsNothing() {
		VoicechangerBackgroundService.turnQuickAnswerOff(app);
		sms("+79160000001", "Hello");
		assertTrue(QuickAnswerPopupFactory.getQuickAnswerPopupsMap().isEmpty());
		// With quick answer off not even a window is added.
		assertTrue(windows().isEmpty());
	}

	@Test
	public void ringingThenIdleShowsMissedCallPopup() {
		phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "+79160000002");
		// Only the ringing broadcast carries the number; the idle one carries null, yet the popup
		// is keyed by the number from ringing.
		phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
		QuickAnswerPopup popup = QuickAnswerPopupFactory.getQuickAnswerPopupsMap().get("+79160000002");
		// The entry is typed CALL_INCOMING and shows the missed_call string as its body.
		assertEquals(NotifyInfoType.CALL_INCOMING, popup.getNotifyInfoList().get(0).type);
		assertEquals("[" + app.getString(R.string.missed_call) + "]", texts(R.id.quick_answer_message_body).toString());
	}

	@Test
	public void sendInPopupSendsSms() {
		sms("+79160000001", "Call me");
		((TextView) find(R.id.quick_answer_reply).get(0)).setText("Later");
		find(R.id.quick_answer_send).get(0).performClick();
		// Even a short reply is checked through the multipart parameters; the sent message joins
		// the same popup as an SMS_OUTGOING entry after the incoming one.
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("+79160000001", sent.getDestinationAddress());
		assertEquals("[Later]", sent.getParts().toString());
		QuickAnswerPopup popup = QuickAnswerPopupFactory.getQuickAnswerPopupsMap().get("+79160000001");
		assertEquals(NotifyInfoType.SMS_OUTGOING, popup.getNotifyInfoList().get(1).type);
		assertEquals("[Call me, Later]", texts(R.id.quick_answer_message_body).toString());
	}

	@Test
	public void longReplyIsSentInParts() {
		sms("+79160000001", "Call me");
		// The reply is 168 characters, over the 160 of one GSM 7-bit message, so it goes out in
		// two parts, and joined they must give the reply back unchanged.
		String reply = "Sorry, I can't talk right now: I am driving to the airport and will be there in about an hour. "
				+ "Call me back after six or leave a message and I will read it at the gate.";
		((TextView) find(R.id.quick_answer_reply).get(0)).setText(reply);
		find(R.id.quick_answer_send).get(0).performClick();
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("+79160000001", sent.getDestinationAddress());
		assertEquals(2, sent.getParts().size());
		assertEquals(reply, sent.getParts().get(0) + sent.getParts().get(1));
	}

	@Test
	public void voiceCallButtonOpensPresetsWithNumberAndCallsWithChosenPreset() throws Exception {
		DataServer.ensureStarted();
		// The static singleton is reset by reflection so UpdateHelper is built afresh for this
		// test.
		ReflectionHelpers.setStaticField(UpdateHelper.class, "updateHelper", null);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimCountryIso("ru");
		shadowOf(tm).setNetworkOperator("25001");
		shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
		sms("+79160000001", "Hi");
		find(R.id.quick_answer_call).get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Presets.class.getName(), started.getComponent().getClassName());
		// Presets receives the number without its plus, unlike the popup map key.
		assertEquals("79160000001", started.getStringExtra(Presets.INTENT_EXTRA_PHONE));

		Presets presets = Robolectric.buildActivity(Presets.class, started).setup().get();
		// Waits, draining the main looper, until ParamsHelper reports a phone number before any
		// preset is tapped.
		await(() -> ParamsHelper.getPhoneNumber(app) != null);
		// The tile preset_3 is tapped, and the expected SMS below uses the code of preset index 2.
		View tile = presets.findViewById(com.tech.golosomenyalka.R.id.preset_3);
		tile.performClick();
		tile.findViewById(com.tech.golosomenyalka.R.id.call_button).performClick();
		String priceText = app.getString(com.tech.golosomenyalka.R.string.sms_pay_alert);
		await(() -> dialog(priceText) != null);
		dialog(priceText).findViewById(com.tech.golosomenyalka.R.id.alert_button).performClick();
		// The expected text is the sms_prefix, a space, then the QUICK_ANSWER channel code, the
		// preset code, a literal 0, the number without plus and the device id, joined by
		// semicolons.
		String paid = String.format("%s %s;%s;0;%s;%s", app.getString(com.tech.golosomenyalka.R.string.sms_prefix),
				ParamsHelper.getChannelCode(app, CallFromType.QUICK_ANSWER), PresetsHelper.getPresetCode(2, app),
				"79160000001", PhoneIdHelper.getDeviceId(app));
		assertEquals(paid, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void callActivityWithTelIntentOpensPresetsWithNumber() {
		Activity call = Robolectric.buildActivity(CallActivity.class,
				new Intent(Intent.ACTION_CALL, Uri.parse("tel:+79160000003"))).setup().get();
		// CallActivity passes the number on with its plus and finishes itself.
		Intent started = shadowOf(call).getNextStartedActivity();
		assertEquals(Presets.class.getName(), started.getComponent().getClassName());
		assertEquals("+79160000003", started.getStringExtra(Presets.INTENT_EXTRA_PHONE));
		assertTrue(call.isFinishing());
	}

	@Test
	public void settingsSwitchesAskOverlayPermissionThenTurnOn() throws Exception {
		VoicechangerBackgroundService.turnQuickAnswerOff(app);
		// Overlay permission is off, so turning the switch on must first ask for it.
		ShadowSettings.setCanDrawOverlays(false);
		shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		Settings settings = controller.get();
		// Creates the background service from the intent Settings started, which the application
		// shadow only records.
		Robolectric.buildService(VoicechangerBackgroundService.class, shadowOf(app).getNextStartedService()).create();
		CheckBox quickAnswer = (CheckBox) settings.findViewById(com.tech.golosomenyalka.R.id.checkbox_turn_on_quick_answer);
		quickAnswer.performClick();
		dialog(app.getString(com.tech.golosomenyalka.R.string.explanation_alert_window))
				.findViewById(com.tech.golosomenyalka.R.id.alert_button).performClick();
		// Pressing the explanation dialog's button opens the overlay permission screen for a
		// result, and quick answer stays off meanwhile.
		Intent overlay = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
		assertFalse(VoicechangerBackgroundService.isQuickAnswerTurnedOn(app));
		ShadowSettings.setCanDrawOverlays(true);
		// The result code does not decide: RESULT_CANCELED still turns quick answer on once
		// overlays are allowed.
		shadowOf(settings).receiveResult(overlay, Activity.RESULT_CANCELED, null);
		assertTrue(VoicechangerBackgroundService.isQuickAnswerTurnedOn(app));
		// The checkbox becomes enabled and checked only after later work, so it is polled.
		await(() -> quickAnswer.isEnabled() && quickAnswer.isChecked());

		// The notification switch toggles the stored setting off, then on again.
		settings.findViewById(com.tech.golosomenyalka.R.id.checkbox_turn_on_notification).performClick();
		assertFalse(VoicechangerBackgroundService.isNotificationTurnedOn(app));
		settings.findViewById(com.tech.golosomenyalka.R.id.checkbox_turn_on_notification).performClick();
		assertTrue(VoicechangerBackgroundService.isNotificationTurnedOn(app));
		// Its timer thread stops with the screen, before the next test.
		controller.pause().stop().destroy();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 600 rounds of 20 ms, about 12 s, idling the main looper each round; the final
		// assert fails the test if the condition never held.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static Dialog dialog(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Hidden dialogs and dialogs without an alert_text view are skipped.
			TextView t = d.isShowing() ? (TextView) d.findViewById(com.tech.golosomenyalka.R.id.alert_text) : null;
			if (t != null && t.getText().toString().equals(text)) {
				return d;
			}
		}
		return null;
	}

	private void sms(String from, String text) {
		Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		intent.putExtra("pdus", new Object[] {deliverPdu(from, text)});
		intent.putExtra("format", "3gpp");
		app.sendOrderedBroadcast(intent, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void phoneState(int callState, String state, String number) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(callState, number);
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_STATE, state);
		intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An SMS-DELIVER PDU in the GSM 7-bit alphabet (plain ASCII letters), without SMSC. */
	static byte[] deliverPdu(String from, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String digits = from.replace("+", "");
		// 0x00 is the zero-length SMSC field; 0x04 is the first octet of an SMS-DELIVER with the
		// more-messages-to-send bit set, meaning no more follow.
		out.write(0x00);
		out.write(0x04);
		// The address length counts digits, not octets, so "+79160000001" gives 11.
		out.write(digits.length());
		// 0x91 marks an international number, 0x81 a number of unknown type.
		out.write(from.startsWith("+") ? 0x91 : 0x81);
		semiOctets(out, digits);
		// Protocol identifier 0 and data coding scheme 0, which selects the GSM 7-bit default
		// alphabet.
		out.write(0x00);
		out.write(0x00);
		// These 14 digits fill the seven timestamp octets in the same swapped order as the
		// address.
		semiOctets(out, "26121722541200");
		// The user data length counts septets, that is characters, not bytes.
		out.write(text.length());
		int bits = 0;
		int acc = 0;
		for (char c : text.toCharArray()) {
			// Each character's low 7 bits go in above the bits already held, and full bytes leave
			// from the low end: "Hi" packs 0x48 and 0x69 into 0x34C8, writing 0xC8, then the
			// remaining 0x34 below.
			acc |= (c & 0x7F) << bits;
			bits += 7;
			while (bits >= 8) {
				out.write(acc & 0xFF);
				acc >>= 8;
				bits -= 8;
			}
		}
		// The last partial byte is written with its upper bits left zero.
		if (bits > 0) {
			out.write(acc & 0xFF);
		}
		return out.toByteArray();
	}

	private static void semiOctets(ByteArrayOutputStream out, String digits) {
		// An odd number of digits is padded with F so that every octet gets two nibbles.
		if (digits.length() % 2 == 1) {
			digits += "F";
		}
		for (int i = 0; i < digits.length(); i += 2) {
			// Each octet holds the second digit in its high nibble and the first in its low
			// nibble, so "79" becomes 0x97.
			out.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		}
	}

	private List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	private List<View> find(int id) {
		// Collects matches from every window in window order, each tree depth first, so texts
		// keeps the order shown on screen.
		List<View> found = new ArrayList<View>();
		for (View window : windows()) {
			collect(window, id, found);
		}
		return found;
	}

	private static void collect(View view, int id, List<View> found) {
		if (view.getId() == id) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
	}

	private List<String> texts(int id) {
		List<String> texts = new ArrayList<String>();
		for (View view : find(id)) {
			texts.add(((TextView) view).getText().toString());
		}
		return texts;
	}
}
