/*
 * Sets units, place and page through the menus and the map options straight on the Application. It
 * then restarts the process through Phone.restart and reads every option back from the new
 * Application object, which can only have them from storage. Last, it checks that a font is loaded
 * as a real typeface and that a second request returns the same cached object.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A9: the options (units, satellite, legends, product, page, place) stay across a restart; fonts are loaded once. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	@Test
	public void optionsStayAcrossARestart() {
		Phone phone = Phone.launch(new double[] { 34.73, -86.59 });
		phone.settle(2000);
		phone.tap("Accept");
		SybeMexApplication app = (SybeMexApplication) phone.app;
		app.getPrefsDatabase().addPlace("Birmingham", 33.563, -86.754, "US");
		phone.menu("Units");
		phone.tap("Metric");
		phone.menu("Places");
		phone.tap("Birmingham");
		phone.menu("home");
		phone.tap("Forecast");
		phone.menu("home");
		// What the map page sets.
		app.setUseSatellite(true);
		app.setShowLegends(false);
		app.setSelectedProduct(2);

		phone.restart();
		phone.settle(2000);
		// restart replaces the Application, so the reference is read again; the old object would
		// still hold the values in memory.
		app = (SybeMexApplication) phone.app;
		assertTrue(app.getUseMetric());
		assertTrue(app.getUseSatellite());
		assertFalse(app.getShowLegends());
		assertEquals(2, app.getSelectedProduct());
		assertEquals("Birmingham", app.getLocationName());
		assertEquals(33.563, app.getSelectedLatitude(), 1e-9);
		assertEquals("7-Day Forecast", ((MobileMetActivity) phone.current()).getSupportActionBar().getTitle());

		Typeface thin = app.getFont("fonts/Roboto-Thin.ttf");
		assertNotSame(Typeface.DEFAULT, thin);
		assertSame(thin, app.getFont("fonts/Roboto-Thin.ttf"));
	}
}
