/*
 * Checks the application's start-up and a second start with alerts turned on. The test first lets
 * start-up work run, then reads its results: the singleton, the page list from the configuration,
 * the stored options, the image lookup table, the web connector and fetcher, and the alerts
 * manager's keys and token. It then writes the alerts flag to the AlertConfiguration preferences
 * and calls onCreate again on the same application object, which must now start the location
 * update service.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sybemex.bsalerts.bsalerts.NotificationsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A1: the Application's start, every step of onCreate, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {
	@Test
	public void startsEveryPartAndRestartsTheLocationServiceWhenAlertsAreOn() {
		SybeMexApplication app = (SybeMexApplication) RuntimeEnvironment.getApplication();
		// The settle call comes before every assertion, so work posted during start-up has run
		// before its results are read.
		new Phone().settle(0);

		assertSame(app, SybeMexApplication.getInstance());
		// UI configuration from the bundled ui2.json: the phone's pages in their order.
		assertEquals(11, app.config.pages.size());
		assertEquals(SybeMexApplication.TabType.STD_CURRENT_CONDITIONS, app.config.pages.get(0).getType());
		// Options from the prefs database: the device location is selected.
		assertEquals(-1, app.getPrefsDatabase().getOptions().placeIndex);
		assertTrue(app.isUsingCurrentLocation());
		assertNotNull(app.getExecutor());
		assertTrue(WeatherImageLookupTable.isLoaded());
		assertTrue(WeatherImageLookupTable.get(95).dayInverse != 0);
		assertNotNull(app.getBaronWebConnector());
		assertNotNull(app.getWeatherDataFetcher());
		// Alerts keys, and the push token that the GCM stand-in registered.
		NotificationsManager alerts = NotificationsManager.getInstance(app);
		assertEquals(app.getString(R.string.bsalerts_app_key), alerts.getAppKey());
		assertNotNull(alerts.getDeviceToken());
		// Alerts off: no location service.
		assertEquals(null, shadowOf(app).getNextStartedService());

		// commit writes synchronously, so the flag is stored before onCreate reads it on the next
		// line.
		app.getSharedPreferences("AlertConfiguration", 0).edit().putBoolean("enabled", true).commit();
		app.onCreate();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(LocationUpdateService.class.getName(), service.getComponent().getClassName());
	}
}
