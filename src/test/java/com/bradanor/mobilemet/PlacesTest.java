/*
 * Exercises the place chooser reached from the current conditions page, sharing start, text and
 * HOUSTON with WeatherPagesTest. c1 puts two places straight into the prefs database, picks one,
 * checks that the forecast header follows it, deletes a place through a confirm dialog and returns
 * to the current location. c2 types into the search field and checks the suggestion count. It then
 * looks up a full address and checks that it became the shown location and the only saved place.
 */
package com.bradanor.mobilemet;

import static com.bradanor.mobilemet.WeatherPagesTest.HOUSTON;
import static com.bradanor.mobilemet.WeatherPagesTest.start;
import static com.bradanor.mobilemet.WeatherPagesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C1, C2: saved places and the place search, from the current conditions' Places button. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
	/**
	 * Counts the rows offered by the adapter of the named ListView, not the rows currently laid
	 * out on screen.
	 */
	static int count(Phone phone, String list) {
		return ((ListView) phone.find(list)).getAdapter().getCount();
	}

	@Test
	public void c1ChooseDeleteAndReturnToTheCurrentLocation() {
		Phone phone = start();
		SybeMexApplication app = (SybeMexApplication) phone.app;
		app.getPrefsDatabase().addPlace(HOUSTON, 29.7604, -95.3698, "US");
		app.getPrefsDatabase().addPlace("Denver, CO 80202", 39.7392, -104.9903, "US");
		phone.tap("placesButton");
		phone.tap("Denver, CO 80202");
		assertEquals("Denver, CO 80202", text(phone, "locationName"));
		WeatherPagesTest.page(phone, "Forecast");
		assertEquals("Denver, CO 80202", text(phone, "location_header"));
		phone.tap("location_header");
		phone.tap("addFavorite");
		// The dialog names HOUSTON, not the chosen Denver, so after Yes one of the two seeded
		// places is left.
		assertEquals("Remove " + HOUSTON + " from list?", text(phone, "txtMessage"));
		assertEquals("Confirm", text(phone, "title"));
		phone.tap("btnYes");
		assertEquals(1, count(phone, "lvPlaces"));
		phone.tap("btnLocalCurrent");
		assertEquals("Current location", text(phone, "location_header"));
		assertTrue(app.isUsingCurrentLocation());
	}

	@Test
	public void c2SearchSavesAndReturnsThePlace() {
		Phone phone = start();
		SybeMexApplication app = (SybeMexApplication) phone.app;
		phone.tap("placesButton");
		phone.tap("btnFindPlace");
		phone.type("etQuery", "Hou");
		// Three letters are enough for the search to return exactly one suggestion.
		assertEquals(1, count(phone, "places"));
		// An empty query sends nothing and shows nothing.
		phone.type("etQuery", "");
		assertEquals(0, count(phone, "places"));
		phone.type("etQuery", "100 Governors Drive, Huntsville");
		phone.tap("btnLookup");
		phone.tap("100 Governors Drive, Huntsville, AL");
		assertEquals("100 Governors Drive, Huntsville, AL", text(phone, "locationName"));
		// Picking a looked-up result also saves it: the database starts empty in this test and
		// holds one place afterwards.
		assertEquals(1, app.getPrefsDatabase().getPlaces().getCount());
	}
}
