/*
 * Adds a widget through Phone as a launcher would and drives its configuration screen. The first
 * test checks two refusals: no place chosen, and the current location without a fix. It then picks
 * a saved place and a colour, and checks the stored place id and a pixel of the drawn background.
 * The second test uses a location fix and forces an update broadcast. It checks the conditions
 * text and that tapping the widget opens the landing page. shown polls until the widget has views.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** H1, H2: the home-screen widget, added and configured as a launcher does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
	/** H1: a place is needed, the current location needs a fix; a saved place and a colour make the widget. */
	@Test
	public void configurationTakesASavedPlaceAndColour() {
		// Launched without a location, so choosing the current location finds no fix.
		Phone phone = Phone.launch();
		phone.settle(2000);
		phone.tap("Accept");
		// addPlace returns the new place's id, which the configuration must store under "ID" plus
		// the widget id.
		int place = ((SybeMexApplication) phone.app).prefsDatabase.addPlace("Denver, CO", 39.74, -104.99, "US");
		int widget = phone.addWidget();
		phone.tap("create_widget");
		assertEquals("Please select a location for the Widget.", ShadowToast.getTextOfLatestToast());
		phone.tap("location_button");
		phone.tap("btnLocalCurrent");
		phone.tap("create_widget");
		assertEquals("Current Location Not Found!!!", ShadowToast.getTextOfLatestToast());

		phone.tap("location_button");
		phone.tap("Denver, CO");
		phone.tap("color_button");
		phone.tap("Blue");
		// Hue 0 is red on the colour wheel, so this slide turns the chosen colour red, as the
		// pixel check below expects.
		phone.slide("Hue", 0);
		phone.tap("OK");
		phone.tap("create_widget");
		assertTrue(phone.current() instanceof MobileMetActivity);
		// getInt falls back to 0 when the entry is missing.
		assertEquals(place, phone.app.getSharedPreferences("WeatherWidget", 0).getInt("ID" + widget, 0));
		View shown = shown(phone);
		assertEquals("Denver, CO", text(shown, R.id.widget_location));
		// The chosen red shows through the background's faded overlay.
		Bitmap background = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.widget_background)).getDrawable()).getBitmap();
		// Samples the middle column two pixels above the bottom edge; the hex string is the
		// assertion message, so a failure shows the colour found.
		int color = background.getPixel(background.getWidth() / 2, background.getHeight() - 2);
		assertTrue(Integer.toHexString(color), Color.red(color) > 200 && Color.green(color) < 100 && Color.blue(color) < 100);
	}

	/** H2: on the current location the widget shows the conditions under the place's name; a tap opens the app. */
	@Test
	public void currentLocationWidgetShowsConditionsAndOpensTheApp() throws Exception {
		Phone phone = Phone.launch(new double[] { 34.73, -86.59 });
		phone.settle(2000);
		phone.tap("Accept");
		phone.addWidget();
		phone.tap("location_button");
		phone.tap("btnLocalCurrent");
		phone.tap("create_widget");
		// The broadcast makes the widget fetch and show conditions without waiting for a scheduled
		// update.
		phone.run("broadcast android.appwidget.action.APPWIDGET_UPDATE");
		View widget = shown(phone);
		assertEquals("Huntsville", text(widget, R.id.widget_location));
		// The temperature is an optional minus, digits and °F, for example "72°F" or "-5°F".
		assertTrue(text(widget, R.id.widget_tmp_f).matches("-?\\d+°F"));

		phone.back();
		// After Back no activity is current, so the tap below starts the app from the widget
		// alone.
		assertEquals(null, phone.current());
		phone.tap("widget_background");
		assertTrue(phone.current() instanceof LandingPageActivity);
	}

	/** The widget's views once it shows the weather. */
	private static View shown(Phone phone) {
		// At most 100 rounds of 100 ms, about 10 s; returns null if the widget still has no views.
		for (int i = 0; i < 100 && phone.widgetViews().get(0) == null; i++)
			phone.settle(100);
		return phone.widgetViews().get(0);
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}
}
