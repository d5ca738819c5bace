/*
 * Launches at one point and accepts the terms, then creates an alerts account through the web
 * connector, stores its credentials and turns alerts on. It restarts so that the app starts with
 * alerts active. The device then moves about 1.1 km; the device location must change only after
 * seven minutes, and the account's mobile position must then be uploaded. On the map page, a move
 * of about 330 m must update the device location within a minute while the uploaded position stays
 * as it was.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;

import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronWebConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A7: the location engine's mode follows who asks for fixes (the shell on the device's place and
 * the alerts service: BACKGROUND, a fix every 7 minutes; the map: FOREGROUND, every minute), and
 * the alerts account's mobile position is uploaded when the device has moved 600 m or more.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationEngineTest {
	@Test
	public void modeFollowsTheAskersAndOnlyRealMovesAreUploaded() throws Exception {
		Phone phone = Phone.launch(new double[] { 34.73, -86.59 });
		phone.settle(2000);
		phone.tap("Accept");
		SybeMexApplication app = (SybeMexApplication) phone.app;
		// An alerts account, as the alerts inbox makes one, and alerts on; then the app starts again.
		BaronTextProducts.SaftnetAccountRequest request = new BaronTextProducts.SaftnetAccountRequest();
		BaronTextProducts.SaftnetAccountInfo account = app.getBaronWebConnector().fetchJson("saftnet/accounts", request,
				BaronTextProducts.SaftnetAccountInfo.class, BaronWebConnector.TargetServer.MOBILE, BaronWebConnector.Method.POST);
		app.getPrefsDatabase().setAlertCredentials(app.getString(R.string.server_id), app.getString(R.string.bsalerts_app_key),
				new MyPrefsDatabase.AlertCredentials(account.saftnetId, account.noticeId, null));
		app.getSharedPreferences("AlertConfiguration", 0).edit().putBoolean("enabled", true).commit();
		phone.restart();
		phone.settle(2000);
		// The application reference is read again after the restart, so later checks go to the
		// application the restart produced.
		app = (SybeMexApplication) phone.app;

		// A step of 0.01 degrees of latitude is about 1.1 km, well over the 600 m upload
		// threshold.
		phone.location(34.74, -86.59); // 1.1 km north
		// After five minutes the old latitude 34.73 must still be reported, because the background
		// interval has not yet passed.
		phone.settle(5 * 60000);
		assertEquals(34.73, app.getDeviceLocation().getLatitude(), 1e-6);
		// Two more minutes make seven in total, which reaches the background interval, so the new
		// fix and its upload both appear.
		phone.settle(2 * 60000);
		assertEquals(34.74, app.getDeviceLocation().getLatitude(), 1e-6);
		assertEquals(34.74, mobileLatitude(app, account.saftnetId), 1e-6);

		// On the map, every minute; a move of 330 m within the hour is not uploaded.
		phone.menu("home");
		phone.tap("Map");
		phone.menu("home");
		// A step of 0.003 degrees, about 330 m from the uploaded point, stays below the 600 m
		// threshold.
		phone.location(34.743, -86.59);
		// 61 seconds is just past the one-minute foreground interval.
		phone.settle(61000);
		assertEquals(34.743, app.getDeviceLocation().getLatitude(), 1e-6);
		assertEquals(34.74, mobileLatitude(app, account.saftnetId), 1e-6);
	}

	private static double mobileLatitude(SybeMexApplication app, int account) throws Exception {
		// Lists the account's stored locations and returns the latitude of the entry named
		// "mobile".
		for (BaronTextProducts.SaftnetLocationEntry e : app.getBaronWebConnector().fetchJson("saftnet/accounts/" + account + "/locations",
				"", BaronTextProducts.SaftnetLocationEntry[].class, BaronWebConnector.TargetServer.MOBILE))
			if (e.location.equals("mobile"))
				return e.lat;
		// NaN when no mobile entry exists makes the caller's assertEquals fail instead of matching
		// any latitude.
		return Double.NaN;
	}
}
