/*
 * Exercises Dialer under Robolectric: a keypad call refused for its format, and the contacts tab
 * with its permission request, its list, and contact loads that overlap or finish after the screen
 * is gone. The nested Phones provider serves one contact and records each cursor it returns. Its
 * static gate lets a test hold a phone query on the thread that runs it. await idles the main
 * looper between short sleeps, so work posted back from that thread runs. Phones' static fields
 * outlive a test, so the tests that rely on them set them first.
 */
package com.tech.golosomenyalka;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.golosomenyalka.activity.Dialer;
import com.tech.golosomenyalka.activity.contacts.ContactInfo;
import com.tech.golosomenyalka.activity.presets.PresetsHelper;
import com.tech.golosomenyalka.utils.ParamsHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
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
		// Turned once: the fragment manager brings the pages back itself.
		ActivityController<Dialer> c = Robolectric.buildActivity(Dialer.class, intent).setup().recreate();
		// A newer intent's voice stays through the resume that follows it.
		c.pause().newIntent(new Intent(app, Dialer.class).putExtra(Dialer.INTENT_EXTRA_PRESET, 2)).resume();
		Dialer dialer = c.get();
		shadowOf(Looper.getMainLooper()).idle();
		// The header must show preset 2's label, from the newer intent, not preset 1 from the
		// first one.
		assertEquals(PresetsHelper.getPresetLabel(2, dialer), ((TextView) dialer.findViewById(R.id.header_text)).getText().toString());

		dialer.findViewById(R.id.keyboardButton).performClick();
		dialer.findViewById(R.id.dialer_1).performClick();
		dialer.findViewById(R.id.dialer_2).performClick();
		// Two digits are enough to enable the call button; the click is then expected to end in
		// the format error dialog.
		assertTrue(dialer.findViewById(R.id.callButton).isEnabled());
		dialer.findViewById(R.id.callButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.error_format_call),
				((TextView) dialog.findViewById(R.id.alert_text)).getText().toString());
		// No recorded SMS parameters means the paid SMS step was never reached.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void contactsTabWithoutPermissionAsksForItAndOnceGrantedListsThemClosingTheCursor() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
		Intent intent = new Intent(app, Dialer.class).putExtra(Dialer.INTENT_EXTRA_PRESET, 1);
		Dialer dialer = Robolectric.buildActivity(Dialer.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// READ_CONTACTS is not granted yet, so opening the contacts tab must have requested it;
		// the request code is reused below so the result reaches the same handler.
		ShadowActivity.PermissionsRequest asked = shadowOf(dialer).getLastRequestedPermission();
		assertNotNull(asked);
		assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		// Both the shadow grant and the result callback are given, so a permission check made
		// while handling the result also passes.
		dialer.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		ListView list = (ListView) dialer.findViewById(R.id.contacts_header_list);
		await(() -> list.getAdapter() != null);
		assertEquals("Ivan", ((ContactInfo) list.getAdapter().getItem(0)).getName());
		// The cursor Phones handed out must be closed once the list is built.
		assertTrue(Phones.last.isClosed());
	}

	/**
	 * The system's contacts provider: one phone row, "Ivan"; keeps the cursor it hands out. A gate
	 * set here holds the next phone query until it opens.
	 */
	public static class Phones extends ContentProvider {
		static MatrixCursor last;
		static volatile CountDownLatch gate;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only phone-data URIs get rows; any other query gets null.
			if (!uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				return null;
			}
			// The gate is read and then cleared, so only the first phone query after it is set
			// waits; tests poll for gate == null to know that query has begun.
			CountDownLatch g = gate;
			gate = null;
			try {
				if (g != null) {
					// Blocks the thread running the query until the test counts the latch down.
					g.await();
				}
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// A new cursor per query replaces last, so last refers to the most recent query's
			// cursor.
			last = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.TYPE});
			last.addRow(new Object[] {"+7 912 345-67-89", "Ivan", 7L, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
			return last;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Idles the main looper until the condition holds, for about ten seconds at most. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// 500 rounds of idle plus a 20 ms sleep come to about ten seconds; the sleep gives the
		// background thread time, and idle runs what it posted back.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Checked once more after the loop so a condition never reached fails the test.
		assertTrue(condition.call());
	}

	/** Dialer's intent, with READ_CONTACTS granted and Phones as the contacts provider. */
	private static Intent dialerWithContacts() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
		return new Intent(app, Dialer.class).putExtra(Dialer.INTENT_EXTRA_PRESET, 1);
	}

	@Test
	public void twoDialersLoadingAtOnceEachListTheContactOnce() throws Exception {
		Intent intent = dialerWithContacts();
		// The gate is set before the first Dialer is built, so that Dialer's phone query is the
		// one held.
		CountDownLatch gate = Phones.gate = new CountDownLatch(1);
		// The first Dialer's load waits in the query while the second one's runs through.
		ListView first = (ListView) Robolectric.buildActivity(Dialer.class, intent).setup().get().findViewById(R.id.contacts_header_list);
		// A null gate means the first query has taken it and is waiting; only then is the second
		// Dialer built, so its query runs unheld.
		await(() -> Phones.gate == null);
		ListView second = (ListView) Robolectric.buildActivity(Dialer.class, intent).setup().get().findViewById(R.id.contacts_header_list);
		await(() -> second.getAdapter() != null);
		// Releasing the gate only after the second list is filled makes the first load finish
		// last.
		gate.countDown();
		await(() -> first.getAdapter() != null);

		// Ivan and the footer.
		assertEquals(2, first.getAdapter().getCount());
		// Two items each (one contact plus the footer) show that no load's rows went to the other
		// list or were added twice.
		assertEquals(2, second.getAdapter().getCount());
	}

	@Test
	public void contactsArrivingAfterDialerIsClosedAreDropped() throws Exception {
		Intent intent = dialerWithContacts();
		// Cleared so the wait below sees only the cursor from this Dialer's query.
		Phones.last = null;
		CountDownLatch gate = Phones.gate = new CountDownLatch(1);
		ActivityController<Dialer> c = Robolectric.buildActivity(Dialer.class, intent).setup();
		await(() -> Phones.gate == null);
		// The Dialer is destroyed while its query is still held at the gate.
		c.pause().stop().destroy();
		gate.countDown();
		// The late cursor must still end up closed after the screen is gone.
		await(() -> Phones.last != null && Phones.last.isClosed());
		// Extra idles give any callback from the late load time to run against the destroyed
		// Dialer; the test passes if none of them throws.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
