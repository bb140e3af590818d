/*
 * Drives the Settings activity under Robolectric through its social-network controls and then
 * checks the stored result. It reads back the current network and active flag through
 * SocialHelper, and the friend uids saved by FriendsSqlWorker against the uid sets in the stub
 * JSON files. It also checks FlurryAgent log lines and the drawables shown on the network buttons.
 * openSettings fills the controller and settings fields that savedUids, shownImage and tearDown
 * read, so it must run before them. AsyncTask work runs inline by default, and idle drains the
 * main looper so posted callbacks have finished before any assert.
 */
package com.gallanex.social;

import android.app.Application;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanex.social.common.SocialHelper;
import com.gallanex.social.common.SocialType;
import com.gallanex.social.datasource.SqlHelper;
import com.gallanex.social.datasource.dataobjects.Friends;
import com.gallanex.social.datasource.sqlworkers.FriendsSqlWorker;
import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.activity.Settings;
import com.vk.sdk.VKSdk;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The social network's Settings jobs: choosing, switching and turning off the social network, and a refused login. */
@RunWith(RobolectricTestRunner.class)
public class SocialSettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<Settings> controller;
	private Settings settings;

	@Before
	public void setUp() {
		// With Runnable::run as the executor, each AsyncTask's background work runs at once on the
		// calling thread, so its result is in place when the click returns; the
		// unreachable-friends test overrides this with null for its own run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// refuseLogins is static, so without this reset a test that sets it would leave later
		// tests refusing logins too.
		VKSdk.refuseLogins = false;
		// A resumed Settings keeps polling on its timer thread; destroyed, it stops.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private void openSettings() {
		// setup() takes the activity through create, start and resume, so its views exist and can
		// be clicked.
		controller = Robolectric.buildActivity(Settings.class).setup();
		settings = controller.get();
	}

	private static void idle() {
		// Runs every task queued on the paused main looper so far; without it, callbacks posted by
		// a click would not yet have run when the asserts look.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Dialog dialog) {
		// Reads the message view of the app's alert layout; a dialog without an alert_text view
		// gives a NullPointerException here.
		return ((TextView) dialog.findViewById(R.id.alert_text)).getText().toString();
	}

	private Set<String> savedUids() {
		// The database helper is initialised before FriendsSqlWorker is used; collecting into a
		// set makes the comparison ignore order and repeats.
		SqlHelper.initialize(settings);
		Set<String> uids = new HashSet<String>();
		for (Friends friend : new FriendsSqlWorker().loadListAll()) {
			uids.add(friend.getUid());
		}
		return uids;
	}

	private static Set<String> dataUids(String file, String key) throws Exception {
		// Reads the stub friend list from stubs/data, relative to the working directory, as a
		// UTF-8 JSON array; key names the uid field, "id" for the VK file and "uid" for the OK
		// file as the tests pass them.
		JSONArray users = new JSONArray(new String(Files.readAllBytes(new File("stubs/data", file).toPath()), StandardCharsets.UTF_8));
		Set<String> uids = new HashSet<String>();
		for (int i = 0; i < users.length(); i++) {
			uids.add(users.getJSONObject(i).getString(key));
		}
		return uids;
	}

	private static boolean logged(String flurryEvent) {
		// Matched by prefix because the logged line may go on after the event, so "logEvent
		// social_changed" matches any message that begins so.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			if (item.msg.startsWith("logEvent " + flurryEvent)) {
				return true;
			}
		}
		return false;
	}

	private int shownImage(int viewId) {
		// Compares the resource id the drawable was created from, read through its shadow, since
		// drawable objects cannot be compared by value.
		return shadowOf(((ImageView) settings.findViewById(viewId)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void socialOnWithNoNetworkOpensChooserAndVkSavesFriends() throws Exception {
		openSettings();
		settings.findViewById(R.id.checkbox_turn_on_socials).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.vk).performClick();
		// Lets the login and friend loading posted to the main looper finish before the chooser
		// and stored state are checked.
		idle();

		assertFalse(chooser.isShowing());
		assertEquals(SocialType.VK, SocialHelper.getCurrentSocial(settings));
		assertTrue(((CheckBox) settings.findViewById(R.id.checkbox_turn_on_socials)).isChecked());
		assertEquals(R.drawable.vk_button, shownImage(R.id.vk));
		// The saved uids must equal exactly the "id" values of the VK stub data, none more and
		// none fewer.
		assertEquals(dataUids("vk_friends.json", "id"), savedUids());
		assertTrue(logged("social_added {social=vk}"));
	}

	@Test
	public void choosingTheOtherNetworkAsksFirstThenSwitches() throws Exception {
		// Both stored before openSettings, so Settings is created already active on VK.
		SocialHelper.saveActive(true, app);
		SocialHelper.saveCurrentSocial(SocialType.VK, app);
		openSettings();
		settings.findViewById(R.id.odnoklassniki).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The confirmation comes first, and the current network stays VK until its button is
		// pressed.
		assertEquals(settings.getString(R.string.social_change_social), text(ask));
		assertEquals(SocialType.VK, SocialHelper.getCurrentSocial(settings));

		ask.findViewById(R.id.alert_button).performClick();
		idle();

		assertEquals(SocialType.ODNOKLASSNIKI, SocialHelper.getCurrentSocial(settings));
		assertEquals(R.drawable.odnoklassniki_button, shownImage(R.id.odnoklassniki));
		// After the switch the VK button shows its disabled drawable.
		assertEquals(R.drawable.vk_button_disabled, shownImage(R.id.vk));
		assertEquals(dataUids("ok_friends.json", "uid"), savedUids());
		assertTrue(logged("social_changed"));
	}

	@Test
	public void socialOffKeepsTheChosenNetwork() {
		SocialHelper.saveActive(true, app);
		SocialHelper.saveCurrentSocial(SocialType.ODNOKLASSNIKI, app);
		openSettings();
		CheckBox socials = (CheckBox) settings.findViewById(R.id.checkbox_turn_on_socials);
		// One click on the checked switch turns the social network off but leaves the chosen
		// network stored.
		socials.performClick();

		assertFalse(SocialHelper.isActive(settings));
		assertFalse(socials.isChecked());
		assertEquals(SocialType.ODNOKLASSNIKI, SocialHelper.getCurrentSocial(settings));
		assertTrue(logged("social_turned_off"));

		// On again: the kept network is used, no chooser.
		socials.performClick();
		assertTrue(SocialHelper.isActive(settings));
		// Null means no dialog at all was shown during this test, so turning on again reused
		// ODNOKLASSNIKI.
		assertNull(ShadowDialog.getLatestDialog());
	}

	private void saveFriend(String uid) {
		// Initialised with the application, since saveFriend runs before any Settings exists.
		SqlHelper.initialize(app);
		Friends friend = new Friends();
		friend.setUid(uid);
		new FriendsSqlWorker().saveToDB(friend);
	}

	@Test
	public void okFriendsUnreachableShowsTheLoadingErrorOnce() throws Exception {
		// The SDK's requests on AsyncTask's own threads, and the friend data unreachable.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The data directory points at a path with no data, so the friend requests fail; the
		// finally block clears the property so it does not carry into later tests.
		System.setProperty("stubs.data.dir", "stubs/missing");
		try {
			saveFriend("vk-1");
			openSettings();
			settings.findViewById(R.id.odnoklassniki).performClick();
			String error = settings.getString(R.string.social_error_loading_friends);
			int shown = 0;
			// Runs all 100 rounds of 20 ms, about 2 s, with no early exit, recounting matching
			// dialogs from zero each round, so an error dialog shown late is still counted and the
			// last count must be exactly 1.
			for (int i = 0; i < 100; i++, Thread.sleep(20)) {
				idle();
				shown = 0;
				for (Dialog dialog : ShadowDialog.getShownDialogs()) {
					shown += error.equals(text(dialog)) ? 1 : 0;
				}
			}
			assertEquals(1, shown);
			// The failed switch leaves no network chosen and the VK friend saved beforehand still
			// stored.
			assertEquals(SocialType.NONE, SocialHelper.getCurrentSocial(settings));
			assertEquals(Collections.singleton("vk-1"), savedUids());
		} finally {
			System.clearProperty("stubs.data.dir");
		}
	}

	@Test
	public void okFriendsInfoFailingKeepsTheStoredFriends() {
		saveFriend("vk-1");
		openSettings();
		settings.findViewById(R.id.odnoklassniki).performClick();
		// The login and friends.get answer; then the data goes away before users.getInfo.
		shadowOf(Looper.getMainLooper()).runOneTask();
		System.setProperty("stubs.data.dir", "stubs/missing");
		try {
			idle();
		} finally {
			System.clearProperty("stubs.data.dir");
		}
		assertEquals(settings.getString(R.string.social_error_loading_friends), text(ShadowDialog.getLatestDialog()));
		assertEquals(SocialType.NONE, SocialHelper.getCurrentSocial(settings));
		assertEquals(Collections.singleton("vk-1"), savedUids());
	}

	@Test
	public void leftSettingsStopsPollingTheSwitches() throws Exception {
		ActivityController<Settings> c = Robolectric.buildActivity(Settings.class).setup();
		// handler is a private field of Settings, read by reflection before destroy so it can
		// still be inspected afterwards.
		Handler handler = ReflectionHelpers.getField(c.get(), "handler");
		c.pause().stop().destroy();
		// Gives a timer thread still running 1.5 s to post HANDLE_TIMER messages; none may be
		// queued on the handler after that.
		Thread.sleep(1500);
		assertFalse(handler.hasMessages(Settings.HANDLE_TIMER));
	}

	@Test
	public void refusedLoginShowsTheAuthorizationError() {
		VKSdk.refuseLogins = true;
		openSettings();
		settings.findViewById(R.id.checkbox_turn_on_socials).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.vk).performClick();
		idle();

		assertEquals(settings.getString(R.string.social_error_authorization), text(ShadowDialog.getLatestDialog()));
		// After a refused login the chooser stays open and no network is stored or made active.
		assertTrue(chooser.isShowing());
		assertEquals(SocialType.NONE, SocialHelper.getCurrentSocial(settings));
		assertFalse(SocialHelper.isActive(settings));
	}
}
