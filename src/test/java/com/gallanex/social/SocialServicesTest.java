/*
 * Robolectric tests that drive the social and push code against a stub data server. setUp makes
 * AsyncTasks run inline and makes sure the stub is running. Each test then idles the main looper
 * so posted work finishes before it checks notifications, dialogs, saved flags or the requests the
 * stub recorded. The birthday test points the stub at a temporary copy of its data and shifts the
 * default time zone, and tearDown undoes both.
 */
package com.gallanex.social;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallanex.gcm.notifications.GcmHelper;
import com.gallanex.gcm.notifications.async.HttpManager;
import com.gallanex.social.common.IRequestListener;
import com.gallanex.social.common.SocialHelper;
import com.gallanex.social.common.SocialNotificationService;
import com.gallanex.social.common.SocialType;
import com.gallanex.social.vk.VkHelper;
import com.google.gson.JsonObject;
import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.activity.Presets;
import com.tech.golosomenyalka.utils.CountrySimDataHelper;
import com.tech.golosomenyalka.utils.ParamsHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import stubserver.DataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The social and push background jobs: birthday notifications, the authorization prompt, push registration and push messages. */
@RunWith(RobolectricTestRunner.class)
public class SocialServicesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Restored in tearDown, because the birthday test replaces the process-wide default zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		// AsyncTask work runs on the calling thread at once, so a request started by the code
		// under test has finished when that call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		DataServer.ensureStarted();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("ru");
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		System.clearProperty("stubs.data.dir");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void runSocialService() {
		// Each call builds a fresh service and delivers a single start command, then idles so its
		// posted work completes.
		Robolectric.buildService(SocialNotificationService.class).create().startCommand(0, 1);
		idle();
	}

	private List<String> notificationTexts() {
		List<String> texts = new ArrayList<String>();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			// The text is read by inflating the notification's custom view into a throwaway
			// FrameLayout and finding its notification_text view.
			texts.add(((TextView) n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_text)).getText().toString());
		}
		return texts;
	}

	private int dialogsSaying(String text) {
		int count = 0;
		// getShownDialogs lists every dialog shown so far in the test, so the count also covers
		// dialogs from earlier activities.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView alert = (TextView) dialog.findViewById(R.id.alert_text);
			if (alert != null && text.equals(alert.getText().toString())) {
				count++;
			}
		}
		return count;
	}

	private static final IRequestListener NOTHING = new IRequestListener() {
		public void success() {
		}

		public void error() {
		}
	};

	@Test
	public void birthdayAfterTenIsNotifiedOnceNamingTheFriend() throws Exception {
		// Local time 12:xx, whatever the hour here.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
		// With UTC at 09:xx the zone set above is GMT+3, giving local 12:xx; at UTC 00:xx it is
		// GMT+12, and at 23:xx it is GMT-11.
		Calendar now = Calendar.getInstance();
		// Day and month without padding, in the form the bdate values are compared against: 5
		// March gives "5.3".
		String today = now.get(Calendar.DAY_OF_MONTH) + "." + (now.get(Calendar.MONTH) + 1);
		JSONArray users = new JSONArray(new String(Files.readAllBytes(new File("stubs/data/vk_friends.json").toPath()), StandardCharsets.UTF_8));
		for (int i = 1; i < users.length(); i++) {
			// The added dots keep the match to whole fields: for "5.3", a bdate of "5.30.1985" or
			// "15.3" is not removed. Index 0 is skipped because that friend is set below, so
			// exactly one friend has a birthday today.
			if ((users.getJSONObject(i).optString("bdate") + ".").startsWith(today + ".")) {
				users.getJSONObject(i).remove("bdate");
			}
		}
		JSONObject friend = users.getJSONObject(0).put("bdate", today + ".1990");
		Files.write(new File(tmp.getRoot(), "vk_friends.json").toPath(), users.toString().getBytes(StandardCharsets.UTF_8));
		// The stub reads vk_friends.json from this directory instead of stubs/data until tearDown
		// clears the property.
		System.setProperty("stubs.data.dir", tmp.getRoot().getPath());

		SocialNotificationService.init(ParamsHelper.getBranch(app), app);
		VkHelper.Initialize(app, NOTHING);
		VkHelper.Authorize();
		idle();
		SocialHelper.saveActive(true, app);
		SocialHelper.saveCurrentSocial(SocialType.VK, app);

		runSocialService(); // refreshes the friends
		// The second run is the one expected to post the notification; exactly one must appear,
		// with the friend's first and last name in that order.
		runSocialService();
		List<String> texts = notificationTexts();
		assertEquals(1, texts.size());
		assertTrue(texts.get(0), texts.get(0).contains(friend.getString("first_name") + " " + friend.getString("last_name")));

		runSocialService();
		assertEquals(1, notificationTexts().size());
	}

	@Test
	public void authorizationErrorWhileOnlineMakesPresetsAskOnce() {
		SocialHelper.saveActive(true, app);
		SocialHelper.saveCurrentSocial(SocialType.VK, app); // no VK token is held
		runSocialService();
		// With no VK token held, the run records an authorization error in the saved social
		// settings.
		assertTrue(SocialHelper.isAuthorisationError(app));

		String ask = app.getString(R.string.social_error_authorization_dialog);
		Robolectric.buildActivity(Presets.class).setup();
		idle();
		// Two Presets launches must show the authorization question only once in total, so the
		// second launch must not ask again.
		assertEquals(1, dialogsSaying(ask));
		Robolectric.buildActivity(Presets.class).setup();
		idle();
		assertEquals(1, dialogsSaying(ask));
	}

	@Test
	public void presetsStartRegistersForPushAtTheBackend() {
		Robolectric.buildActivity(Presets.class).setup();
		idle();

		String regId = GcmHelper.getRegistrationId(app);
		// Opening Presets must leave a non-empty registration id that is marked as registered at
		// the backend. The stub must also have recorded a registerAppId request carrying that same
		// id.
		assertFalse(regId.isEmpty());
		assertTrue(GcmHelper.isRegisteredAtBackend(app));
		boolean posted = false;
		for (JsonObject request : DataServer.requests()) {
			posted |= "registerAppId".equals(request.get("request").getAsString()) && regId.equals(request.get("regId").getAsString());
		}
		assertTrue(posted);
	}

	@Test
	public void pushWithMessageIdPostsTheServersText() throws Exception {
		GcmHelper.registerInGcm(app, CountrySimDataHelper.getServerUrl(app), ParamsHelper.getBranch(app), app.getString(R.string.lang));
		idle();
		String serverText = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/server.json").toPath()), StandardCharsets.UTF_8))
				.getJSONObject("gcmMessages").getString("2");

		// The simulated push carries only message_id, so the text shown must come from the
		// server's answer.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("message_id", "2"));
		idle();

		List<String> texts = notificationTexts();
		assertEquals(1, texts.size());
		assertEquals(serverText, texts.get(0));

		// A value in Cyrillic reaches the server as it was posted.
		HttpManager.jsonPostRequestString(Arrays.<NameValuePair>asList(new BasicNameValuePair("request", "getGcmMessage"),
				new BasicNameValuePair("messageId", "сообщение")), app);
		List<JsonObject> requests = DataServer.requests();
		assertEquals("сообщение", requests.get(requests.size() - 1).get("messageId").getAsString());
	}
}
