/*
 * Launches the app from LogoActivity against the data server. It waits for the splash to start its
 * next activity and builds that activity from the started intent. After letting it run about three
 * seconds, it prints every visible non-empty text and renders the window's root view into a PNG.
 * SIM country and operator come from the system properties sim.country and sim.operator, with
 * defaults, so another country or operator can be tried from the command line.
 */
package com.tech.golosomenyalka;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tech.golosomenyalka.activity.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.DataServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the app from its launcher (VoicechangerApplication, then LogoActivity)
 * against the data server stand-in, waits through the splash to Presets, prints the texts on the
 * screen and writes target/start.png. Not part of the test run (see pom.xml); run with
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		DataServer.ensureStarted();
		Context app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimCountryIso(System.getProperty("sim.country", "ru"));
		// A ready SIM with matching network and SIM operators, so the app's SIM checks see a
		// usable card.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setNetworkOperator(System.getProperty("sim.operator", "25001"));
		shadowOf(tm).setSimOperator(System.getProperty("sim.operator", "25001"));

		Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		Intent next = null;
		// Up to 100 steps of 100 ms of looper time, ten seconds of simulated splash; the loop
		// stops at the first started activity.
		for (int i = 0; i < 100 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(logo).getNextStartedActivity();
		}
		System.out.println("splash opened: " + (next == null ? "nothing" : next.getComponent().getClassName()));
		// Robolectric does not launch the started activity itself, so it is built here from the
		// splash's intent; if nothing was started, next is null and this line throws.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// Real sleeps alongside looper time let background network work finish and post back to
		// the main looper.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		View root = screen.getWindow().getDecorView().getRootView();
		printTexts(root);
		// Under NATIVE graphics mode root.draw paints real pixels into this bitmap; the size is
		// the laid-out root's.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File out = new File("target/start.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(out)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("screen " + root.getWidth() + "x" + root.getHeight() + " written to " + out.getAbsolutePath());
	}

	private static void printTexts(View v) {
		// Views that are not VISIBLE are skipped with their whole subtree, GONE and INVISIBLE
		// alike.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("text: " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
		}
	}
}
