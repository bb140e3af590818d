/*
 * Runs the paid-SMS call end to end against the data server. Presets fetches the service number,
 * cost and currency, and Dialer or Presets takes the number. A price dialog comes before the SMS,
 * and the SMS's sent result leads to a call intent, an error dialog or the recall countdown. setUp
 * resets UpdateHelper's static field, sets SIM country "ru" on operator 25001, grants the
 * permissions and clears the last SMS. tearDown resets the server's newest version and reports the
 * service number called for this device, which finishes an order a test left open. Helpers chain
 * these steps: startPresets, dialerWithNumber, pay, sentResult and nextStarted.
 */
package com.tech.golosomenyalka;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.tech.golosomenyalka.activity.CallActivity;
import com.tech.golosomenyalka.activity.CallFromType;
import com.tech.golosomenyalka.activity.Dialer;
import com.tech.golosomenyalka.activity.Help;
import com.tech.golosomenyalka.activity.Presets;
import com.tech.golosomenyalka.activity.VCActivity;
import com.tech.golosomenyalka.activity.presets.PresetsHelper;
import com.tech.golosomenyalka.analytics.PhoneIdHelper;
import com.tech.golosomenyalka.analytics.datasource.sqlworkers.SendSqlWorker;
import com.tech.golosomenyalka.utils.ParamsHelper;
import com.tech.golosomenyalka.utils.RegistrationHelper;
import com.tech.golosomenyalka.utils.UpdateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import stubserver.DataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paid-SMS call and the jobs around it, each run from its start as a user runs it,
 * against the data server stand-in; the device's part is played by Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidJobsTest {

	private static final String SERVICE_NUMBER = "+74993224575"; // server.json, country "ru"

	private Application app;
	private TelephonyManager tm;

	/**
	 * A check that may throw checked exceptions, polled by await.
	 */
	interface Condition {
		boolean holds() throws Exception;
	}

	@Before
	public void setUp() {
		DataServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		// UpdateHelper keeps its first context and editor for the process; each test is a new process here.
		ReflectionHelpers.setStaticField(UpdateHelper.class, "updateHelper", null);
		tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimCountryIso("ru");
		shadowOf(tm).setNetworkOperator("25001");
		shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	@After
	public void tearDown() {
		DataServer.setNewestVersion(null, null);
		DataServer.networkCall(PhoneIdHelper.getDeviceId(app), SERVICE_NUMBER);
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	private static void await(Condition c) throws Exception {
		// 600 rounds of 20 ms, about twelve seconds; the main looper is idled before each check so
		// work posted back from background threads has run, and a condition never reached throws
		// AssertionError.
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.holds()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not reached");
	}

	/** The showing dialog shown last whose text contains this, or null. */
	private static Dialog dialog(String text) {
		// Reversed so the most recently shown dialog wins when several contain the text.
		List<Dialog> shown = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
		Collections.reverse(shown);
		for (Dialog d : shown) {
			// Dialogs no longer showing are skipped, so a dismissed dialog with the same text is
			// not returned.
			TextView t = d.isShowing() ? (TextView) d.findViewById(R.id.alert_text) : null;
			if (t != null && t.getText().toString().contains(text)) {
				return d;
			}
		}
		return null;
	}

	private Presets startPresets() throws Exception {
		return startPresets(new Intent(app, Presets.class));
	}

	private Presets startPresets(Intent intent) throws Exception {
		Presets p = Robolectric.buildActivity(Presets.class, intent).setup().get();
		// The currency is the last of the three saved.
		await(() -> ParamsHelper.getCurrency(app) != null || dialog(app.getString(R.string.no_service_country)) != null
				|| dialog(app.getString(R.string.no_internet)) != null);
		return p;
	}

	/** Presets, preset 3 and its call button, then Dialer with what Presets hands it, the number typed on its keypad. */
	private ActivityController<Dialer> dialerWithNumber(String number) throws Exception {
		Presets p = startPresets();
		View tile = p.findViewById(R.id.preset_3);
		// The first click selects tile 3; its call button then starts Dialer, whose intent is
		// taken off the started queue.
		tile.performClick();
		tile.findViewById(R.id.call_button).performClick();
		ActivityController<Dialer> c = Robolectric.buildActivity(Dialer.class, nextStarted(Dialer.class.getName())).setup();
		Dialer d = c.get();
		d.findViewById(R.id.keyboardButton).performClick();
		int[] keys = {R.id.dialer_0, R.id.dialer_1, R.id.dialer_2, R.id.dialer_3, R.id.dialer_4,
				R.id.dialer_5, R.id.dialer_6, R.id.dialer_7, R.id.dialer_8, R.id.dialer_9};
		for (char ch : number.toCharArray()) {
			// ch - '0' indexes keys, so number must hold digits only; a '+' would index outside
			// the array.
			d.findViewById(keys[ch - '0']).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** The next activity started whose action or class is {@code what}; those before it are dropped. */
	private Intent nextStarted(String what) {
		Intent i;
		// Each call removes an intent from the application's queue, so intents before the match
		// are dropped and a later call sees only later ones.
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			if (what.equals(i.getAction()) || (i.getComponent() != null && what.equals(i.getComponent().getClassName()))) {
				return i;
			}
		}
		return null;
	}

	/** The Dialer's call button, then OK on the price dialog: the paid SMS goes out. */
	private ShadowSmsManager.TextSmsParams callAndPay(Dialer d) throws Exception {
		d.findViewById(R.id.callButton).performClick();
		return pay(d);
	}

	/** OK on the price dialog: the paid SMS goes out. */
	private ShadowSmsManager.TextSmsParams pay(Activity d) throws Exception {
		await(() -> dialog(d.getString(R.string.sms_pay_alert)) != null);
		Dialog price = dialog(d.getString(R.string.sms_pay_alert));
		// The price dialog's second line is sms_pay_alert_2 filled with 101.60, the price the test
		// expects for this SIM from the server's data.
		assertEquals(String.format(d.getString(R.string.sms_pay_alert_2), "101.60"),
				((TextView) price.findViewById(R.id.aditional_alert_text)).getText().toString());
		price.findViewById(R.id.alert_button).performClick();
		// The last SMS the shadow SmsManager recorded, or null if OK sent none.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** The SMS sender hands the sent PendingIntent its result code. */
	private void sentResult(ShadowSmsManager.TextSmsParams sms, int resultCode) throws Exception {
		// The intent saved in the sent PendingIntent is broadcast in order with resultCode as its
		// initial result code; the app's receiver reads that code as the send outcome.
		Intent sent = shadowOf(sms.getSentIntent()).getSavedIntent();
		app.sendOrderedBroadcast(sent, null, null, null, resultCode, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String smsText(Context c, String presetCode, String digits) {
		// Expected SMS body: the prefix, a space, then channel code, preset code, 0, the dialled
		// digits and the device id, separated by semicolons.
		return String.format("%s %s;%s;0;%s;%s", c.getString(R.string.sms_prefix),
				ParamsHelper.getChannelCode(c, CallFromType.USUAL), presetCode, digits, PhoneIdHelper.getDeviceId(c));
	}

	@Test
	public void presetsStartSavesNumberCostAndCurrencyOfSimCountry() throws Exception {
		startPresets();
		assertEquals(SERVICE_NUMBER, ParamsHelper.getPhoneNumber(app));
		// The cost is kept as 2500; the help test shows the same value as 25.00.
		assertEquals(2500L, (long) ParamsHelper.getCallCost(app));
		assertEquals("RUB", ParamsHelper.getCurrency(app));
	}

	@Test
	public void presetsStartSaysNoServiceForCountryAndNoInternetOffline() throws Exception {
		// For a country the server has no service for, no number is saved and the no-service
		// dialog shows.
		shadowOf(tm).setSimCountryIso("de");
		startPresets();
		assertTrue(dialog(app.getString(R.string.no_service_country)) != null);
		assertNull(ParamsHelper.getPhoneNumber(app));

		// A null active network makes the device offline, so this second start ends in the
		// no-internet dialog.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		startPresets();
		await(() -> dialog(app.getString(R.string.no_internet)) != null);
	}

	@Test
	public void paidSmsThenSentResultCallsServiceNumber() throws Exception {
		Dialer d = dialerWithNumber("79123456789").get();
		ShadowSmsManager.TextSmsParams sms = callAndPay(d);
		// Tile 3 is preset index 2, so the SMS carries preset 2's code.
		String code = PresetsHelper.getPresetCode(2, d);
		assertEquals("4449", sms.getDestinationAddress());
		assertEquals(smsText(d, code, "79123456789"), sms.getText());

		// Only after the OK result does the call intent appear, dialling the service number;
		// RegistrationHelper then holds the last number, preset and call type.
		sentResult(sms, Activity.RESULT_OK);
		Intent call = nextStarted(Intent.ACTION_CALL);
		assertEquals("tel:" + SERVICE_NUMBER, call.getDataString());
		assertEquals("79123456789", RegistrationHelper.getInstance().getLastNumber());
		assertEquals(code, RegistrationHelper.getInstance().getLastPreset());
		assertEquals(CallFromType.USUAL, RegistrationHelper.getInstance().getLastCallFromType());
	}

	/** The system's contacts provider: contact 7, "Ivan", with one phone row holding number. */
	public static class Contacts extends ContentProvider {
		static String number;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			// A query on contact 7 itself returns name and id; a data query whose args include 7
			// returns name, number and MIME type; any other query gets an empty cursor. Rows are
			// filled by position, so they fit only projections asking for the columns in this
			// order.
			if ("7".equals(uri.getLastPathSegment())) {
				c.addRow(new Object[] {"Ivan", "7"});
			} else if (args != null && Arrays.asList(args).contains("7")) {
				c.addRow(new Object[] {"Ivan", number, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
			}
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void contactHandedToPresetsIsPaidForAndAnInvalidOneOpensDialer() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://com.android.contacts/contacts/7"),
				ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		// The manifest must route a contact view to Presets and a tel: call to CallActivity.
		assertEquals(Presets.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		assertEquals(CallActivity.class.getName(), app.getPackageManager()
				.resolveActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:+79161112233")), 0).activityInfo.name);

		// A valid contact number is paid for straight from Presets; "12" instead makes the call
		// button open Dialer.
		for (String number : new String[] {"+79161112233", "12"}) {
			Contacts.number = number;
			Presets p = startPresets(view);
			View tile = p.findViewById(R.id.preset_3);
			tile.performClick();
			tile.findViewById(R.id.call_button).performClick();
			if (number.equals("12")) {
				assertTrue(nextStarted(Dialer.class.getName()) != null);
			} else {
				// The SMS carries the number without its plus sign.
				assertTrue(pay(p).getText().contains(";79161112233;"));
			}
		}

		// A call intent's phone URI, which no provider serves: Presets opens with no number.
		startPresets(new Intent(Intent.ACTION_CALL, Uri.parse("tel:+79161112233"), app, Presets.class));

		// A number handed to the running Presets is the one paid for, after its resume too.
		ActivityController<Presets> c = Robolectric.buildActivity(Presets.class,
				new Intent(app, Presets.class).putExtra(Presets.INTENT_EXTRA_PHONE, "79161112233")).setup();
		// The newer intent's number replaces the first and is still the one used after the resume.
		c.pause().newIntent(new Intent(app, Presets.class).putExtra(Presets.INTENT_EXTRA_PHONE, "79164445566")).resume();
		View tile = c.get().findViewById(R.id.preset_3);
		tile.performClick();
		tile.findViewById(R.id.call_button).performClick();
		assertTrue(pay(c.get()).getText().contains(";79164445566;"));
	}

	@Test
	public void refusedSendShowsErrorAndAirplaneModeOnlyItsDialog() throws Exception {
		Dialer d = dialerWithNumber("79123456789").get();
		// A generic failure result must show the send-cancel error and start no call.
		sentResult(callAndPay(d), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertTrue(dialog(d.getString(R.string.error_send_sms_cancel)) != null);
		assertNull(nextStarted(Intent.ACTION_CALL));

		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// Where the app reads it (a moved key is not forwarded to Global under Robolectric).
		Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		d.findViewById(R.id.callButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With airplane mode on, the click shows only the airplane dialog: no price dialog and no
		// SMS.
		assertTrue(dialog(d.getString(R.string.turn_off_airplane_mode)) != null);
		assertNull(dialog(d.getString(R.string.sms_pay_alert)));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void openOrderOnPresetsResumeOffersCallToItsDestination() throws Exception {
		String deviceId = PhoneIdHelper.getDeviceId(app);
		// Records an SMS as received from the carrier for this device, leaving an open order for
		// those digits that Presets offers to finish when it starts.
		assertTrue(DataServer.carrierSms("+79001234567", smsText(app, "12", "79161234567")));
		Presets p = startPresets();
		String offer = String.format(app.getString(R.string.not_finished_order), "79161234567");
		await(() -> dialog(offer) != null);
		dialog(offer).findViewById(R.id.alert_button).performClick();
		Intent call = nextStarted(Intent.ACTION_CALL);
		assertEquals("tel:" + SERVICE_NUMBER, call.getDataString());
		// The network reports the service number called: the order is finished.
		assertTrue(DataServer.networkCall(deviceId, SERVICE_NUMBER));
	}

	@Test
	public void offHookAfterPaidCallThenResumeCountsDownToResendOrCancelOrCallWithTheSameVoice() throws Exception {
		// Four rounds share one flow: OK sent result, off-hook broadcast, pause and resume, then
		// the countdown dialog at 7; each round ends differently.
		ActivityController<Dialer> c = dialerWithNumber("79123456789");
		Dialer d = c.get();
		ShadowSmsManager.TextSmsParams sms = callAndPay(d);
		String seven = String.format(d.getString(R.string.auto_recall_text), "7");
		for (int round = 0; round < 4; round++) {
			sentResult(sms, Activity.RESULT_OK);
			app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
					.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
			shadowOf(Looper.getMainLooper()).idle();
			// Cleared so round 0's resend check sees only an SMS sent by the countdown.
			shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
			c.pause().resume();
			await(() -> dialog(seven) != null);
			if (round == 0) {
				// No order: at 0 (seven ticks of a second) the same SMS goes out again.
				await(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
				assertEquals(sms.getText(), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
				sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
			} else if (round == 1) {
				// Counted before the click so the wait below proves cancel sent at least one more
				// orderRequest.
				int orderRequests = count("orderRequest");
				dialog(seven).findViewById(R.id.alert_button_cancel).performClick();
				await(() -> count("orderRequest") > orderRequests);
				sms = callAndPay(d); // the next round's paid call
			} else if (round == 2) {
				// Call: Presets opens with the voice of the last call (tile 3) selected, and its
				// call button hands Dialer that voice.
				dialog(seven).findViewById(R.id.alert_button).performClick();
				Presets p = startPresets(nextStarted(Presets.class.getName()));
				assertEquals(PresetsHelper.getPresetLabel(2, p), ((TextView) p.findViewById(R.id.header_text)).getText().toString());
				p.findViewById(R.id.preset_3).findViewById(R.id.call_button).performClick();
				assertEquals(2, nextStarted(Dialer.class.getName()).getIntExtra(Dialer.INTENT_EXTRA_PRESET, -1));
				sms = callAndPay(d); // the last round's paid call
			} else {
				// The screen destroyed during the countdown: its timer ends with it.
				c.pause().stop().destroy();
				// Longer than a tick of the countdown; after it no recall timer message may remain
				// on the destroyed Dialer's handler.
				Thread.sleep(1500);
				assertFalse(d.handler.hasMessages(VCActivity.RECALL_TIMER));
			}
		}
	}

	/**
	 * Counts requests logged by the server whose "request" field equals the given name; those
	 * without the field are skipped.
	 */
	private static int count(String request) {
		int n = 0;
		for (com.google.gson.JsonObject q : DataServer.requests()) {
			if (q.has("request") && request.equals(q.get("request").getAsString())) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void newerVersionBlocksAndBadSignatureIsRefusedThenNoNewerUnblocks() throws Exception {
		// The server offers version 3.39 with an apk; the app must then set APP_BLOCKED_KEY in its
		// shared preferences.
		DataServer.setNewestVersion("3.39", "voicechanger.apk");
		ActivityController<Dialer> c = dialerWithNumber("79123456789");
		String found = app.getString(R.string.update_found);
		await(() -> app.getSharedPreferences(Constants.SHARED_PREFS_TAG, 0).getBoolean(Constants.APP_BLOCKED_KEY, false));
		int shown = ShadowDialog.getShownDialogs().size();
		c.get().findViewById(R.id.callButton).performClick();
		Dialog update = dialog(found);
		// Exactly one new dialog, the update offer, with its edit text and extra text hidden,
		// appears instead of the price dialog.
		assertTrue(update != null && ShadowDialog.getShownDialogs().size() == shown + 1);
		assertEquals(View.GONE, update.findViewById(R.id.edit_text).getVisibility());
		assertEquals(View.GONE, update.findViewById(R.id.aditional_alert_text).getVisibility());

		update.findViewById(R.id.alert_button).performClick();
		// The apk is fetched from the server, yet the download ends in the download_error toast
		// and no file stays on external storage.
		await(() -> app.getString(R.string.download_error).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(DataServer.filesServed().contains("voicechanger.apk"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "voicechanger/voicechanger.apk").exists());

		DataServer.setNewestVersion(null, null);
		Robolectric.buildActivity(Presets.class).setup();
		// With no newer version offered, a Presets start clears the block.
		await(() -> !app.getSharedPreferences(Constants.SHARED_PREFS_TAG, 0).getBoolean(Constants.APP_BLOCKED_KEY, false));
	}

	@Test
	public void helpShowsSavedPriceNumberCurrencyAndAgreementWithBack() throws Exception {
		Presets p = startPresets();
		p.findViewById(R.id.help).performClick();
		Help h = Robolectric.buildActivity(Help.class, nextStarted(Help.class.getName())).setup().get();
		TextView info = (TextView) h.findViewById(R.id.info_text_view);
		String help = info.getText().toString();
		assertTrue(help, help.contains("25.00") && help.contains(SERVICE_NUMBER) && help.contains("RUB"));

		// The non-URL clickable span is the agreement link; opening it swaps the text, the first
		// back restores the help text and the second finishes Help.
		for (ClickableSpan link : ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class)) {
			if (!(link instanceof URLSpan)) {
				link.onClick(info); // the agreement link
			}
		}
		assertFalse(info.getText().toString().equals(help));
		h.onBackPressed();
		assertEquals(help, info.getText().toString());
		h.onBackPressed();
		assertTrue(h.isFinishing());
	}

	/** Runs c after the AsyncTasks queued so far (VoipAnalytics' tasks run one after another there). */
	private static <T> T afterQueuedTasks(Callable<T> c) throws Exception {
		FutureTask<T> f = new FutureTask<T>(c);
		// SERIAL_EXECUTOR runs tasks one at a time in queue order, so f runs only after every task
		// queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(f);
		// await idles the main looper while waiting, so queued tasks that post back to it can
		// finish.
		await(f::isDone);
		return f.get();
	}

	@Test
	public void paidCallIsLoggedToTheDataServerOrKeptUntilAScreenStarts() throws Exception {
		SendSqlWorker db = new SendSqlWorker();
		// Rows the local analytics table still holds unsent, the first ten at most.
		Callable<Integer> kept = () -> db.loadListNotSendOffsetLimit(0L, 10L).size();
		// Counts analytics posts logging a call event with this number and the service number's
		// dial URI.
		Callable<Integer> calls = () -> {
			int n = 0;
			for (String post : DataServer.analyticsPosts()) {
				if (post.contains("\"parameters\":\"event_name-log: call;") && post.contains("phone_clear-79123456789;")
						&& post.contains("dial-tel:" + SERVICE_NUMBER + ";")) {
					n++;
				}
			}
			return n;
		};
		Dialer d = dialerWithNumber("79123456789").get();
		ShadowSmsManager.TextSmsParams sms = callAndPay(d);
		int before = afterQueuedTasks(calls);
		sentResult(sms, Activity.RESULT_OK);
		// With the server up, the OK result logs one more call post and leaves nothing kept.
		assertEquals(before + 1, (int) afterQueuedTasks(calls));
		assertEquals(0, (int) afterQueuedTasks(kept));

		DataServer.stop();
		// With the server stopped, the same event cannot be posted and stays in the local table.
		sentResult(sms, Activity.RESULT_OK);
		assertEquals(1, (int) afterQueuedTasks(kept));
		DataServer.ensureStarted();
		Robolectric.buildActivity(Presets.class).setup();
		// After the restart a Presets start sends the kept event: the table empties and the post
		// count grows to two above the start.
		assertEquals(0, (int) afterQueuedTasks(kept));
		assertEquals(before + 2, (int) afterQueuedTasks(calls));
	}
}
