/*
 * Loads the per-operator SMS number and price from the data server, then reads them back through
 * MccMncCallDataHelper, which picks the record by the SIM's network operator. The test starts the
 * server, sets SIM country and operator, and waits for the asynchronous load's listener. It then
 * checks the saved operator's values and, after switching operator, the built-in table's.
 */
package com.tech.golosomenyalka;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.gallanex.gcm.notifications.async.IResponseListener;
import com.gallanex.gcm.notifications.async.Response;
import com.tech.golosomenyalka.call.MccMncCallAsyncHelper;
import com.tech.golosomenyalka.call.MccMncCallData;
import com.tech.golosomenyalka.call.MccMncCallDataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.DataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paid SMS number and price per operator, loaded from the data server and read back as
 * VCBaseActivity reads them before sending.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMccMncCallDataTest {

	@Test
	public void savedOperatorReadsBackAndAnotherGetsTableDefault() throws Exception {
		DataServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimCountryIso("ua");
		shadowOf(tm).setNetworkOperator("25501");

		// The listener's response lands here; an AtomicReference makes it visible to the polling
		// test thread.
		final AtomicReference<Response> result = new AtomicReference<>();
		MccMncCallAsyncHelper.loadMccMncData(app, new IResponseListener() {
			@Override
			public void result(Response response) {
				result.set(response);
			}
		});
		// Polls up to 200 times at 50 ms, about ten seconds, idling the main looper so the
		// listener can run there.
		for (int i = 0; i < 200 && result.get() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(result.get());

		// server.json: operator 25501 pays 3000 hundredths to 7540
		MccMncCallData saved = MccMncCallDataHelper.getMccMncCallData(app);
		assertEquals("7540", saved.getNumber());
		// 3000 hundredths formats with two decimals as 30.00.
		assertEquals("30.00", saved.getFormattedPrice());

		// Nothing saved for 25003: the built-in table's number and price
		shadowOf(tm).setNetworkOperator("25003");
		// Only the operator changed and nothing is reloaded, so this read shows the fallback for
		// an operator with no saved record.
		MccMncCallData other = MccMncCallDataHelper.getMccMncCallData(app);
		assertEquals(MccMncCallDataHelper.DEFAULT_NUMBER, other.getNumber());
		assertEquals("117.47", other.getFormattedPrice());
	}
}
