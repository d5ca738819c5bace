/*
 * Drives each weather page through Phone taps, slides and menu items, from a shell started with a
 * location fix and the terms accepted, reading TextViews by id name. start, text and page are
 * shared with other tests. fetcher exposes the app's weather data so a test can compare a screen
 * value with the report it came from. The tests cover the hour slider, the forecast and landing
 * lists, alerts, the map conditions dialog, units, and a revoked key that is replaced before a
 * delayed retry.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** B1-B7: the weather pages, as a person uses them, on a device in Huntsville against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeatherPagesTest {
	/**
	 * Used both as the shown place name and as the text in confirm dialogs; PlacesTest shares it.
	 */
	static final String HOUSTON = "Houston, TX 77002";

	/**
	 * Two settles: one before the terms can be accepted, and one after Accept so that the first
	 * data can arrive.
	 */
	static Phone start() {
		Phone phone = Phone.launch(new double[] { 34.73, -86.59 });
		phone.settle(2000);
		phone.tap("Accept");
		phone.settle(2000);
		return phone;
	}

	static String text(Phone phone, String id) {
		return ((TextView) phone.find(id)).getText().toString();
	}

	static WeatherDataFetcher fetcher(Phone phone) {
		return ((SybeMexApplication) phone.app).getWeatherDataFetcher();
	}

	/** Opens a drawer page and closes the drawer. */
	static void page(Phone phone, String title) {
		// The first "home" opens the drawer and the second closes it after the tap; the 2 s settle
		// lets the page load its data.
		phone.menu("home");
		phone.tap(title);
		phone.menu("home");
		phone.settle(2000);
	}

	@Test
	public void b1CurrentConditionsSliderMovesThroughTheHourlyForecasts() {
		Phone phone = start();
		assertEquals("Current conditions", text(phone, "time"));
		// Offset 11 h reads the forecast slot 10.
		phone.slide("hourSlider", 50);
		// The expected temperature goes through NDFDHourlyWrapper with the fetcher's units
		// conversion, the same formatting the screen uses, so the test does not depend on the
		// units.
		Util.NDFDHourlyWrapper hour = new Util.NDFDHourlyWrapper(fetcher(phone).getHourly(10).report, fetcher(phone).getUnitsConversion());
		assertTrue(text(phone, "time").startsWith("Forecast for "));
		assertEquals(hour.getTemperature(), text(phone, "temperature"));
		// Position 0 returns the page to the observed conditions.
		phone.slide("hourSlider", 0);
		assertEquals("Current conditions", text(phone, "time"));
		phone.tap("placesButton");
		assertTrue(phone.current() instanceof PlacesChooserActivity);
	}

	@Test
	public void b2ForecastListsSevenDaysAndTodaysZoneForecast() {
		Phone phone = start();
		page(phone, "Forecast");
		ListView list = (ListView) phone.find("list_body");
		assertEquals(8, list.getAdapter().getCount());
		assertTrue(text(phone, "text1").startsWith("Today: "));
		phone.tap("location_header");
		assertTrue(phone.current() instanceof PlacesChooserActivity);
	}

	@Test
	public void b3LandingPageRowZeroExpandsIntoTwentyFourHours() {
		Phone phone = start();
		page(phone, "Weather");
		ListView list = (ListView) phone.find("list");
		assertEquals(8, list.getAdapter().getCount());
		phone.tap("title#1");
		// Tapping title#1 grows the list from 8 to 31 rows, 23 more; the second tap brings it back
		// to 8.
		assertEquals(31, list.getAdapter().getCount());
		// The hours' white text stands on a dark row.
		View hour = list.getAdapter().getView(1, null, list);
		// Compares the text colour and the row background as ARGB ints; the cast requires the row
		// background to be a plain colour drawable.
		assertNotEquals(((TextView) hour.findViewById(R.id.titleText)).getCurrentTextColor(), ((ColorDrawable) hour.getBackground()).getColor());
		phone.tap("title#1");
		assertEquals(8, list.getAdapter().getCount());
		phone.tap("title_text");
		assertTrue(phone.current() instanceof PlacesChooserActivity);
		phone.back();
		phone.tap("button_weather_maps");
		assertEquals("Radar", ((MobileMetActivity) phone.current()).getSupportActionBar().getTitle());
	}

	@Test
	public void b4OneAlertOpensItsTextSeveralOpenTheList() {
		Phone phone = start();
		phone.tap("alertsContainer");
		assertEquals("Tornado Warning", phone.current().getTitle());
		phone.back();
		((SybeMexApplication) phone.app).selectLocation(7, HOUSTON, 29.7604, -95.3698, "US", false);
		phone.settle(3000);
		phone.tap("alertsContainer");
		assertEquals("Alerts in effect:", text(phone, "title"));
		// find is used only as a check that Flash Flood Warning is on the list; the Flood Watch
		// row is the one tapped.
		phone.find("Flash Flood Warning");
		phone.tap("Flood Watch");
		assertEquals("Flood Watch", phone.current().getTitle());
	}

	/** The dialog as a temporary map pin opens it (TiledProductsActivityBase.showLocationConditionsDialog). */
	@Test
	public void b5ConditionsDialogSavesItsPlaceAndShowsMoreConditions() {
		Phone phone = start();
		page(phone, "Forecast");
		SybeMexApplication app = (SybeMexApplication) phone.app;
		// The entries are built by hand, so the dialog is shown as a map pin would show it,
		// without a map.
		java.util.ArrayList<LocationConditionsDialog.Entry> entries = new java.util.ArrayList<LocationConditionsDialog.Entry>();
		entries.add(new LocationConditionsDialog.LocationDetailsEntry("More Conditions", -2, HOUSTON, 29.7604, -95.3698, 1));
		entries.add(new LocationConditionsDialog.LocationDetailsEntry("Save location", -2, HOUSTON, 29.7604, -95.3698, 0));
		entries.add(new LocationConditionsDialog.AlertEntry("Flood Watch", null, "Rain."));
		LocationConditionsDialog.newInstance(HOUSTON, null, entries).show(((MobileMetActivity) phone.current()).getSupportFragmentManager(), "pin");
		// settle(0) runs the pending looper work so that the fragment transaction started by show
		// completes.
		phone.settle(0);
		assertEquals(HOUSTON, text(phone, "title"));
		phone.tap("Save location");
		assertEquals(1, app.getPrefsDatabase().getPlaces().getCount());
		assertEquals(HOUSTON, app.getLocationName());
		// Removing index 1 drops the save entry, leaving More Conditions and the alert for the
		// second dialog.
		entries.remove(1);
		LocationConditionsDialog.newInstance(HOUSTON, null, entries).show(((MobileMetActivity) phone.current()).getSupportFragmentManager(), "pin");
		phone.settle(0);
		phone.tap("More Conditions");
		phone.settle(1000);
		// More Conditions returns the shell to its Currents page at the dialog's place.
		assertEquals("Currents", ((MobileMetActivity) phone.current()).getSupportActionBar().getTitle());
		assertEquals(HOUSTON, text(phone, "locationName"));
	}

	@Test
	public void b6UnitsChangeEveryPage() {
		Phone phone = start();
		// Units change on the current page at once, and a page opened later also uses the new
		// units.
		phone.menu("Units");
		phone.tap("Metric");
		assertTrue(text(phone, "temperature").endsWith("°C"));
		assertTrue(text(phone, "windValue").endsWith("km/h"));
		page(phone, "Weather");
		assertTrue(text(phone, "text_temp").endsWith("°C"));
		phone.menu("Units");
		phone.tap("English");
		assertTrue(text(phone, "text_temp").endsWith("°F"));
		assertTrue(text(phone, "text_temp_value").endsWith("mph"));
	}

	@Test
	public void b7InvalidKeyIsReplacedAndTheRetryBringsTheData() throws Exception {
		Phone phone = start();
		SybeMexApplication app = (SybeMexApplication) phone.app;
		String server = app.getString(R.string.server_id), parent = app.getString(R.string.bsalerts_app_key);
		// The pair's first element is the key the app holds for this server and parent key.
		String key = app.getPrefsDatabase().getAuth(server, parent).first;
		StandInServer.revokeKey(key);
		app.selectLocation(7, HOUSTON, 29.7604, -95.3698, "US", false);
		phone.settle(1000);
		// With the key revoked, the Houston request fails and the temperature shows "--"; by now
		// the app must hold a different key.
		assertEquals("--", text(phone, "temperature"));
		assertNotEquals(key, app.getPrefsDatabase().getAuth(server, parent).first);
		// The failed requests run again five seconds later, each with the new key.
		for (int i = 0; i < 40 && (text(phone, "temperature").equals("--") || fetcher(phone).getHourly(23).report == null); i++) {
			Thread.sleep(250);
			phone.settle(500);
		}
		assertTrue(text(phone, "temperature").endsWith("°F"));
		// All 24 hourly slots must have reports, so every failed request was retried, not just the
		// current conditions.
		for (int h = 0; h < 24; h++)
			assertNotNull(fetcher(phone).getHourly(h).report);
	}
}
