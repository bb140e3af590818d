package com.peldabex.notification;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.peldabex.R;
import com.peldabex.VoicechangerBackgroundService;
import com.peldabex.VoicechangerSdkHelper;
import com.peldabex.notification.datasource.dataobjects.DownloadApk;
import com.peldabex.notification.datasource.sqlworkers.DownloadApkSqlWorker;
import com.peldabex.quickanswer.QuickAnswerPopupFactory;
import com.tech.golosomenyalka.activity.Presets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.DataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK banner notification after a call, its clicks, the APK downloads and the recall button,
 * run as a user would, under the graphics of the README's start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BannerJobsTest.RecordingNotificationManager.class)
public class BannerJobsTest {

	/** Keeps every notification posted, so a progress notification replaced later is still seen. */
	@Implements(NotificationManager.class)
	public static class RecordingNotificationManager extends ShadowNotificationManager {
		/**
		 * Synchronized because the download service can post from its own thread while the test
		 * thread reads; iterating still needs the list's lock, which waitForNotification takes.
		 * Static, so setUp clears it before each test.
		 */
		static final List<Notification> posted = Collections.synchronizedList(new ArrayList<Notification>());

		@Implementation
		protected void notify(String tag, int id, Notification notification) {
			// Recorded before handing on to the normal shadow, so the shadow's own bookkeeping
			// still works and a notification later replaced under the same id stays in this list.
			posted.add(notification);
			super.notify(tag, id, notification);
		}
	}

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Starts the local server unless it is already running; banner content and the APK links
		// in these tests point at it.
		DataServer.ensureStarted();
		RecordingNotificationManager.posted.clear();
		// notificationMap is static and would otherwise keep progress entries from an earlier
		// test.
		ProgressNotificationHelper.notificationMap.clear();
		// This number is the one the recall test expects in the dialled tel: URI.
		VoicechangerSdkHelper.init("+79001112233", app.getString(R.string.banner_file_name), app);
		VoicechangerBackgroundService.turnNotificationOn(app);
	}

	@Test
	public void callEndThenAlarmPostsTheSimCountryBanner() throws Exception {
		Notification n = bannerAfterCall("ru");
		assertEquals("Разыграйте друга: позвоните ему чужим голосом!", text(n, Notification.EXTRA_TEXT));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("ru_voicechanger", tap.getStringExtra("bannerId"));
		// The image path in the tap intent must name a non-empty file, so the banner picture was
		// stored before the notification was posted.
		assertTrue(new File(tap.getStringExtra("imagePath")).length() > 0);
		assertTrue(n.extras.getParcelable(Notification.EXTRA_LARGE_ICON) != null);

		// Cleared first so the earlier ru banner does not count; for a de SIM the alarm fires but
		// nothing may be posted.
		RecordingNotificationManager.posted.clear();
		simCountry("de");
		call();
		shadowOf(alarmManager()).fireAlarm(shadowOf(alarmManager()).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(RecordingNotificationManager.posted.isEmpty());
	}

	@Test
	public void voicechangerBannerOpensPresetsMarkedBannerClick() throws Exception {
		click(bannerAfterCall("ru"));
		Intent presets = shadowOf(app).getNextStartedActivity();
		assertEquals(Presets.class.getName(), presets.getComponent().getClassName());
		assertTrue(presets.getBooleanExtra(Presets.INTENT_EXTRA_BANNER_CLICK, false));
	}

	@Test
	public void webBannerOpensTheLinkOrTheInstalledApp() throws Exception {
		Notification n = bannerAfterCall("ua");
		// With no app installed for the package, the click opens the banner's link with
		// ACTION_VIEW; once installApp registers a launcher activity, the same click opens that
		// activity instead.
		click(n);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:18765/promo/voices.html", view.getDataString());

		ComponentName main = installApp("com.peldabex.voices");
		click(n);
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void downloadBannerDownloadsTheApkAndItsTapOpensTheInstaller() throws Exception {
		click(bannerAfterCall("us"));
		runDownloadService();
		Notification finished = waitForNotification("Funny Ringtones downloaded");
		// Index 0 is the banner from bannerAfterCall, so index 1 is the first notification the
		// download posted, a progress one with a maximum of 100.
		Notification progress = RecordingNotificationManager.posted.get(1);
		assertEquals("Downloading Funny Ringtones", text(progress, Notification.EXTRA_TITLE));
		assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		// The finished notification must be the last one posted, so no progress update arrives
		// after it.
		assertEquals(finished, RecordingNotificationManager.posted.get(RecordingNotificationManager.posted.size() - 1));
		// Exactly one row for this link is stored as downloaded and not installed.
		assertEquals(1, new DownloadApkSqlWorker().loadDownloadedNotInstalledListByLink("http://127.0.0.1:18765/files/app.apk").size());

		// Building DownloadApkClickActivity with the finished notification's saved intent stands
		// in for the user's tap, which must start the package installer on a non-empty file.
		Robolectric.buildActivity(DownloadApkClickActivity.class, shadowOf(finished.contentIntent).getSavedIntent()).create();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);

		// installed: its quick-answer popup shows it, and opening the app from it removes it
		ShadowSettings.setCanDrawOverlays(true);
		VoicechangerBackgroundService.turnQuickAnswerOn(app);
		ComponentName main = installApp("com.peldabex.ringtones");
		// the system tells the app: its receiver, as the manifest registers it
		new PackageAddedMonitor().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.peldabex.ringtones")));
		// Runs the work the receiver posted to the main looper, which creates the popup.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, QuickAnswerPopupFactory.getQuickAnswerPopupsMap().size());
		ViewGroup messages = null;
		// Searches every window the window manager holds for the quick-answer message list; if
		// several match, the last one found is kept.
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (window.findViewById(R.id.quick_answer_messages) != null) messages = window.findViewById(R.id.quick_answer_messages);
		}
		// The panel holding reply, call and delete sits two levels above the message list; for an
		// installed-app popup only delete is visible.
		View panel = (View) messages.getParent().getParent();
		assertEquals(View.GONE, ((View) panel.findViewById(R.id.quick_answer_reply).getParent()).getVisibility());
		assertEquals(View.GONE, panel.findViewById(R.id.quick_answer_call).getVisibility());
		assertEquals(View.VISIBLE, panel.findViewById(R.id.quick_answer_delete).getVisibility());
		// Tapping the first message must launch the installed app's main activity and remove its
		// popup from the map.
		messages.getChildAt(0).performClick();
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
		assertTrue(QuickAnswerPopupFactory.getQuickAnswerPopupsMap().isEmpty());
		VoicechangerBackgroundService.turnQuickAnswerOff(app);
	}

	@Test
	public void failedDownloadShowsTheErrorAndItsTapDownloadsAgain() throws Exception {
		String link = "http://127.0.0.1:18765/files/missing.apk";
		// The banner intent is built by hand, with downloadData naming a link the server does not
		// serve, instead of coming from a posted banner.
		Intent banner = new Intent(app, BannerClickActivity.class);
		banner.putExtra("bannerId", "test");
		banner.putExtra("downloadData", "{\"package_name\":\"com.peldabex.missing\",\"link\":\"" + link
				+ "\",\"progress_header\":\"Downloading\",\"header\":\"Done\"}");
		Robolectric.buildActivity(BannerClickActivity.class, banner).create();
		runDownloadService();
		Notification error = waitForNotification(app.getString(R.string.sdk_download_error));
		// After the error no row for this link is left marked as not downloaded.
		assertTrue(new DownloadApkSqlWorker().loadNotDownloadedByLink(link).isEmpty());

		// Sending the error notification's intent stores the link again as not downloaded and
		// starts the service once more, which ends in the same error.
		error.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, new DownloadApkSqlWorker().loadNotDownloadedByLink(link).size());
		// Cleared so waitForNotification finds the second error rather than the first.
		RecordingNotificationManager.posted.clear();
		runDownloadService();
		waitForNotification(app.getString(R.string.sdk_download_error));
	}

	@Test
	public void downloadLinkWithoutExtensionStillNamesAnApkFile() {
		DownloadApk apk = new DownloadApk();
		apk.setLink("http://127.0.0.1:18765/files/app.apk");
		// File names here are the link's last path part without ".apk", then "1", then ".apk":
		// app.apk gives "app1.apk", funny-ringtones gives "funny-ringtones1.apk"; for ringtones
		// only the .apk ending is checked.
		assertEquals("app1.apk", apk.getRandomFileName());
		apk.setLink("http://127.0.0.1:18765/download/funny-ringtones");
		assertEquals("funny-ringtones1.apk", apk.getRandomFileName());
		apk.setLink("http://127.0.0.1:18765/download/ringtones");
		assertTrue(apk.getRandomFileName().endsWith(".apk"));
	}

	@Test
	public void recallDialsTheNumber() throws Exception {
		Notification n = bannerAfterCall("ru");
		// CALL_PHONE is granted before the recall activity is created; actions[0] is the banner's
		// first action, whose saved intent starts RecallActivity.
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		Robolectric.buildActivity(RecallActivity.class, shadowOf(n.actions[0].actionIntent).getSavedIntent()).create();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:+79001112233"), call.getData());
	}

	// --- helpers

	private ComponentName installApp(String packageName) throws Exception {
		// Registers the package with an activity named packageName + ".Main" under a MAIN/LAUNCHER
		// filter, so a launcher query for the package resolves to that component.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		return main;
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	private void simCountry(String country) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
	}

	private void phoneState(String state) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_STATE, state);
		// Sent as the system sends a call-state change; idle lets the receivers handle each state
		// before the next one is sent.
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void call() {
		// One call is ringing, off-hook, then idle, in this order.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
	}

	/** A call ends, the wait alarm fires: the banner notification. */
	private Notification bannerAfterCall(String country) throws Exception {
		simCountry(country);
		call();
		// Two calls in a row before the alarm; after them exactly one alarm may be scheduled.
		call();
		ShadowAlarmManager alarms = shadowOf(alarmManager());
		assertEquals(1, alarms.getScheduledAlarms().size());
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		// Null matches any notification, so this is the first one posted after the alarm.
		return waitForNotification(null);
	}

	private void click(Notification n) {
		Robolectric.buildActivity(BannerClickActivity.class, shadowOf(n.contentIntent).getSavedIntent()).create();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the service the app started until it stops itself. */
	private void runDownloadService() throws Exception {
		// The click must have started DownloadBackgroundService; its intent is the next started
		// service recorded by the application's shadow.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DownloadBackgroundService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) delivers the intent with flags 0 and start id 1; the loop then polls
		// up to 200 times every 100 ms, 20 s, until the service calls stopSelf.
		DownloadBackgroundService service = Robolectric.buildService(DownloadBackgroundService.class, started)
				.create().startCommand(0, 1).get();
		for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++)
			Thread.sleep(100);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	private static String text(Notification n, String key) {
		CharSequence text = n.extras.getCharSequence(key);
		// Keeps null when the extra is missing, so the equals checks in waitForNotification stay
		// on the wanted string.
		return text == null ? null : text.toString();
	}

	/** The first notification posted whose title or text is want (any when null); fails after 20 s. */
	private Notification waitForNotification(String want) throws Exception {
		// Each round scans the whole list under its lock, so the earliest match wins; on timeout
		// the error gives the wanted text and how many notifications were posted.
		for (int i = 0; i < 200; i++) {
			synchronized (RecordingNotificationManager.posted) {
				for (Notification n : RecordingNotificationManager.posted) {
					if (want == null || want.equals(text(n, Notification.EXTRA_TEXT)) || want.equals(text(n, Notification.EXTRA_TITLE)))
						return n;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no notification " + want + " in " + RecordingNotificationManager.posted.size());
	}
}
