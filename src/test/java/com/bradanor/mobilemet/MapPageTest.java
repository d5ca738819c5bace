/*
 * Drives the map page through the Phone helper and reads the outcome from three places: the page's
 * layer list, its pin view and the GoogleMap behind the map view. Every test starts from openMap,
 * which launches at a fixed point, accepts the terms and picks Map from the drawer. Tests marked
 * with the TABLET qualifiers run on the large landscape layout instead. The tests cover the
 * primary product's time lapse and its restore after a restart, pins and their info window, alert
 * locations, layer choices on phone and tablet, every overlay choice and the weather icons drawn
 * on pins.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LightningStrikes.LightningStrikesLayer;
import com.bradanor.velocityweather.Map.PolyAlerts.PolyAlertsLayer;
import com.bradanor.velocityweather.Map.Sensors.SensorsLayer;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Map.HurricaneHunters.HurricaneHunterLayer;
import com.bradanor.velocityweather.Map.SpaghettiPlots.SpaghettiPlotLayer;
import com.bradanor.velocityweather.Map.StormVectors.StormVectorsLayer;
import com.bradanor.velocityweather.Map.TropicalHurricanes.TropicalHurricaneLayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.sybemex.bsalerts.bsalerts.UniversalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** D1-D5: the map page, its pins, its layer choice and the tablet map, from the drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapPageTest {
	/**
	 * Robolectric qualifiers for a 720dp smallest width and a 1280 by 800 dp landscape screen, so
	 * the tablet resources apply.
	 */
	private static final String TABLET = "sw720dp-w1280dp-h800dp-land";

	/** The app at the stand-in's stations, on the map page. */
	private static Phone openMap(boolean tablet) {
		Phone phone = Phone.launch(new double[] { 34.73, -86.59 });
		phone.settle(2000);
		phone.tap("Accept");
		phone.menu("home");
		phone.tap("Map");
		// On the phone, home is pressed a second time after choosing Map; the tablet tests skip
		// this second press.
		if (!tablet)
			phone.menu("home");
		// Three seconds lets the map and its first product load before callers read layers or
		// markers.
		phone.settle(3000);
		return phone;
	}

	private static GoogleMap googleMap(Phone phone) {
		// The GoogleMap is reached through the first child of the map fragment's view, which the
		// cast requires to be a MapView.
		return ((MapView) phone.mapPage().mapFragment.getMapView().getChildAt(0)).getMap();
	}

	private static List<Layer> layers(Phone phone, Class<? extends Layer> type) {
		return phone.mapPage().map.getLayersByType(type);
	}

	private static TileProductLayer primary(Phone phone) {
		// The first TileProductLayer is treated as the primary product; the tablet test reads the
		// one at index 1 as the overlay's tile layer.
		return (TileProductLayer) layers(phone, TileProductLayer.class).get(0);
	}

	private static TiledProductsActivityBase.PlacePin pin(Phone phone, int id) {
		return phone.mapPage().pinsView.get(id);
	}

	/** A third of the way into the pin, where its weather icon is drawn, it is not the plain pin. */
	private static void assertIconOnPin(Phone phone, int pinId, int plainPin) {
		// Both bitmaps are sampled at a third of their width and height, for example at (30, 40)
		// in a 90 by 120 bitmap. The screen dump is the failure message, so a failing run shows
		// the page.
		Bitmap icon = pin(phone, pinId).marker.getIcon().getBitmap(phone.app);
		Bitmap plain = BitmapFactory.decodeResource(phone.app.getResources(), plainPin);
		assertTrue(phone.screen(), icon.getPixel(icon.getWidth() / 3, icon.getHeight() / 3) != plain.getPixel(plain.getWidth() / 3, plain.getHeight() / 3));
	}

	@Test
	public void primaryProductPlaysItsTimeLapseAndIsKeptAcrossARestart() throws IOException {
		Phone phone = openMap(false);
		TextView frameTime = (TextView) phone.find("msgbar_time");
		// With no choice made yet, the page opens on this product code as its primary layer.
		assertEquals("C09-0x0331-0", primary(phone).getProductCode());
		// The message bar shows the newest instance's small time in parentheses, after a leading
		// space.
		assertEquals(" (" + primary(phone).getNewestProductInstance().getSmallTime() + ")", frameTime.getText().toString());
		assertNotNull(phone.find("img_legend"));
		// A single ground overlay means only the primary product is drawn.
		assertEquals(1, googleMap(phone).getGroundOverlays().size());

		phone.tap("lapsetoggle");
		Set<String> times = new HashSet<String>();
		// Eight samples taken 600 ms apart cover 4.8 seconds of play; more than one distinct time
		// shows that the frames advanced.
		for (int i = 0; i < 8; i++) {
			phone.settle(600);
			times.add(frameTime.getText().toString());
		}
		assertTrue(times.toString(), times.size() > 1);

		phone.tap("menu_button");
		phone.tap("Radar");
		phone.back();
		// This tap point, 34.9 and -86.3, is later expected as the camera target after the
		// restart.
		phone.run("map tap 34.9 -86.3");
		phone.back();
		phone.back();
		// Two Backs, after the one that closed the menu, leave no activity, so the next "open" is
		// a fresh start rather than a return.
		assertNull(phone.current());
		phone.run("open");
		phone.settle(3000);
		phone.menu("home");
		phone.tap("Map");
		phone.settle(2000);
		// Radar, chosen before the restart, must be restored as the primary product together with
		// the camera position.
		assertEquals("radar-composite", primary(phone).getProductCode());
		LatLng camera = googleMap(phone).getCameraPosition().target;
		assertEquals(34.9, camera.latitude, 1e-5);
		assertEquals(-86.3, camera.longitude, 1e-5);
	}

	@Test
	public void pinsNameTheirPlaceAndTheirInfoWindowOpensItsConditions() throws IOException {
		Phone phone = openMap(false);
		assertNotNull(pin(phone, TiledProductsActivityBase.DEVICE_LOCATION_ID).marker);
		// A long press while a tap drops the pin is let go.
		phone.run("map press 34.62 -86.95");
		// The press made during the tap leaves no temporary pin behind.
		assertNull(pin(phone, TiledProductsActivityBase.TEMPORARY_LOCATION_ID));

		// A tap at the same point drops the temporary pin, which is named from its place and opens
		// its info window.
		phone.run("map tap 34.62 -86.95");
		TiledProductsActivityBase.PlacePin temporary = pin(phone, TiledProductsActivityBase.TEMPORARY_LOCATION_ID);
		assertEquals("Decatur, AL", temporary.name);
		assertTrue(temporary.marker.isInfoWindowShown());
		assertEquals("Decatur, AL", ((TextView) phone.find("info_title")).getText().toString());

		phone.run("map infowindow");
		phone.tap("Save location");
		phone.settle(1000);
		int saved = phone.mapPage().selectedLocationID;
		// Saved places get ids of 0 or more, unlike the constants used for the device and
		// temporary pins.
		assertTrue(saved >= 0);
		// The saved pin sits exactly where the temporary pin was.
		assertEquals(temporary.loc, pin(phone, saved).marker.getPosition());
		assertEquals(3, googleMap(phone).getMarkers().size());
	}

	@Test
	public void alertLocationsBecomePinsThatTheMapCentresOn() {
		Phone phone = openMap(false);
		phone.menu("home");
		phone.tap("Currents");
		// An alert's map button (AlertDetailsActivity) opens the map at the alert's places.
		UniversalSettings.mapButtonHander.showMapAtLatLon(new LatLng[] { new LatLng(34.6, -86.8), new LatLng(35.2, -87.2) });
		phone.settle(2000);
		// The two alert points get ids -3 and -4 in array order, and both are named "Alerted
		// location".
		assertEquals("Alerted location", pin(phone, -3).name);
		assertEquals(new LatLng(35.2, -87.2), pin(phone, -4).marker.getPosition());
		// Only the second point, (35.2, -87.2), is expected to have its info window open.
		assertTrue(pin(phone, -4).marker.isInfoWindowShown());
	}

	@Test
	public void layerChoiceChangesTheMap() {
		Phone phone = openMap(false);
		phone.tap("menu_button");
		phone.tap("Radar");
		phone.slide("transparencyBar", 20);
		phone.tap("OVERLAY");
		phone.tap("Hurricane track");
		phone.tap("SETTINGS");
		phone.tap("Road map");
		phone.tap("Show legend");
		phone.back();
		phone.settle(2000);
		assertEquals("radar-composite", primary(phone).getProductCode());
		// A transparency of 20 gives an opacity of 0.8, that is 1 - 20/100.
		assertEquals(0.8f, primary(phone).getOpacity(), 1e-6);
		// The hurricanes' layers, added as their list arrives, take it too.
		assertEquals(0.8f, layers(phone, TropicalHurricaneLayer.class).get(0).getOpacity(), 1e-6);
		// The "Road map" setting corresponds to GoogleMap's normal map type.
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, googleMap(phone).getMapType());
		// "Show legend" works as a toggle: the legend that shows when the page opens is gone after
		// the tap.
		assertNull(phone.find("img_legend"));
		// The second message-bar field names the overlay that was chosen.
		assertEquals("Hurricane track", ((TextView) phone.find("msgbar_product2")).getText().toString());
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletLayerDialogChangesTheMap() {
		Phone phone = openMap(true);
		phone.menu("action_layer");
		phone.tap("Precipitation forecast");
		phone.tap("Warning areas");
		phone.slide("transparencyBar", 40);
		phone.tap("layers_ok");
		phone.settle(2000);
		assertEquals("forecast-precip", primary(phone).getProductCode());
		assertEquals(1, layers(phone, PolyAlertsLayer.class).size());
		// Index 1 is the tile layer added by "Warning areas"; a transparency of 40 gives an
		// opacity of 0.6.
		assertEquals(0.6f, layers(phone, TileProductLayer.class).get(1).getOpacity(), 1e-6);
		// The warning areas must also draw at least one polygon on the map.
		assertTrue(googleMap(phone).getPolygons().size() > 0);
	}

	@Test
	public void eachOverlayChoicePutsItsLayersOnTheMap() {
		Phone phone = openMap(false);
		// Each row pairs a menu label with the layer class it must add; null marks a choice that
		// adds only a tile layer.
		Object[][] choices = {
				{ "Watches and warnings", PolyAlertsLayer.class }, { "Warning areas", PolyAlertsLayer.class },
				{ "Present weather", null }, { "Lightning", LightningStrikesLayer.class },
				{ "Station weather", SensorsLayer.class }, { "Station plots", SensorsLayer.class },
				{ "NWS storm vectors", StormVectorsLayer.class }, { "Storm vectors", StormVectorsLayer.class },
				{ "Hurricane track", TropicalHurricaneLayer.class }, { "Spaghetti plots", SpaghettiPlotLayer.class },
				{ "Hurricane hunters", HurricaneHunterLayer.class } };
		for (Object[] choice : choices) {
			phone.tap("menu_button");
			phone.tap("OVERLAY");
			phone.tap((String) choice[0]);
			phone.back();
			phone.settle(2000);
			// The page's own layers (pins, primary product) and the choice's; the one before goes.
			List<Layer> all = layers(phone, Layer.class);
			int tiles = layers(phone, TileProductLayer.class).size();
			String seen = choice[0] + " " + all;
			// With no class of its own, the choice must give three layers, two of them tiles: the
			// pins, the primary product and the choice's tiles.
			if (choice[1] == null) {
				assertEquals(seen, 3, all.size());
				assertEquals(seen, 2, tiles);
			} else {
				assertTrue(seen, layers(phone, (Class<? extends Layer>) choice[1]).size() > 0);
				// The two alert choices add a tile layer besides their PolyAlertsLayer, giving 2
				// tile layers; every other choice leaves the primary as the only tile layer.
				assertEquals(seen, choice[1] == PolyAlertsLayer.class ? 2 : 1, tiles);
			}
			// The two station choices share SensorsLayer and differ only in its type, BASIC or
			// ADVANCED.
			if (choice[1] == SensorsLayer.class)
				assertEquals(seen, choice[0].equals("Station weather") ? SensorsLayer.SensorLayerType.BASIC
						: SensorsLayer.SensorLayerType.ADVANCED, ((SensorsLayer) layers(phone, SensorsLayer.class).get(0)).getType());
			// No slider moves in this test, so every layer except the hurricane track must sit at
			// an opacity of 0.5.
			for (Layer layer : all)
				if (!(layer instanceof TropicalHurricaneLayer))
					assertEquals(seen, 0.5f, layer.getOpacity(), 1e-6);
		}
		// After the loop, the last choice, "Hurricane hunters", leaves more than one marker on the
		// map.
		assertTrue(googleMap(phone).getMarkers().size() > 1);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletPinsShowTheWeatherAndTheTwitterDrawerOpens() throws IOException {
		Phone phone = openMap(true);
		phone.run("map tap 34.62 -86.95");
		phone.settle(1000);
		// The pins show the weather icon drawn on their plain pin.
		assertIconOnPin(phone, TiledProductsActivityBase.DEVICE_LOCATION_ID, R.drawable.map_pin_blank);
		assertIconOnPin(phone, TiledProductsActivityBase.TEMPORARY_LOCATION_ID, R.drawable.map_pin_blank_temporary);
		// Tapping the handle opens the drawer over the map, which then shows its snapshot frame.
		phone.tap("mapoverlay_handle");
		phone.settle(1000);
		assertNotNull(phone.find("tile_snapshot_frame"));
	}
}
