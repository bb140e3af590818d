/*
 * Drives the app's date notifications and push texts under AppClockRunner, whose Calendar.setTime
 * hook takes the wall clock from a system property inside the instrumented notifications package.
 * setUp fetches the application and its NotificationManager and sets the SIM country. Each test
 * then sets the clock or a branch, runs the service or the push broadcast, and idles the main
 * looper so posted work runs. It finishes by counting the notifications the shadow manager holds.
 * tearDown clears the clock property so a fixed clock never carries into the next test.
 */
package com.tech.golosomenyalka;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.gallanex.gcm.notifications.PrefsSettingsHelper;
import com.gallanex.localnotifications.services.NotificationService;
import com.tech.golosomenyalka.utils.ParamsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The date notifications and push texts as the app shows them: the service's check, its broadcast,
 * the app's receiver and NotificationHelper.
 */
@RunWith(AppClockRunner.class)
@Config(instrumentedPackages = "com.gallanex.localnotifications")
public class AppDateNotificationTest {

	private Application app;
	private NotificationManager notificationManager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimCountryIso("ru");
	}

	@After
	public void tearDown() {
		System.clearProperty(AppClockRunner.CLOCK_PROPERTY);
	}

	@Test
	public void holidayAfterTenPostsOneNotification() {
		// 8 March of this year, 11:00 on the device clock
		Calendar holiday = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR), Calendar.MARCH, 8, 11, 0);
		// The clock is fixed before init and both service starts, since the hook reads the
		// property on each setTime; every start therefore sees the same holiday instant.
		System.setProperty(AppClockRunner.CLOCK_PROPERTY, String.valueOf(holiday.getTimeInMillis()));
		// as Presets starts it
		NotificationService.init(ParamsHelper.getBranch(app), app);

		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
		service.startCommand(0, 1);
		// Idling runs what the start command posted to the main looper, so any notification it
		// posts exists before the next start and before the count.
		shadowOf(Looper.getMainLooper()).idle();
		// the alarm runs it again half an hour later, the same day
		service.startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();

		// Two starts at the same instant must give exactly one notification: the second start must
		// not post the holiday again.
		assertEquals(1, shadowOf(notificationManager).getAllNotifications().size());
	}

	@Test
	public void pushForAnotherBranchPostsNone() {
		// With a saved branch the test expects not to match, the push broadcast must post nothing.
		PrefsSettingsHelper.savePrefSettingsBranch("another_branch", app);
		com.gallanex.gcm.notifications.Notification.sendNotificationBroadcast(app, "Push text");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, shadowOf(notificationManager).getAllNotifications().size());
	}
}
