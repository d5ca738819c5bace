/*
 * Loads a product configuration into a table of overlay and severe products, draws the chosen
 * products on a WeatherMapExt as tile layers or built-in map products, and manages place pins
 * (saved places, the device location, a temporary pin and alert pins) with their markers and info
 * windows. onCreate builds the table through ProductParser, trying a downloaded file, then the
 * bundled asset, then an empty table. init creates the map, and onWeatherMapLoaded adds the pins
 * layer and reapplies the saved product choice through selectProduct. onResume and onPause
 * register and unregister listeners and save the camera. Pins share state through pinsView (keyed
 * by pin id), pinMarkerIndex (marker to pin) and lastSelectedMarker, which must be kept in step
 * whenever a marker is replaced.
 */
package com.bradanor.mobilemet;

import com.bradanor.webapi.BaronTextProducts;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Core.WeatherMapException;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.bradanor.velocityweather.Map.WeatherMap.AnimationState;
import com.bradanor.velocityweather.Map.WeatherMap.OnCreateWeatherMapListener;
import com.bradanor.velocityweather.Map.WeatherMap.OnWeatherMapDelegate;
import com.bradanor.velocityweather.Map.WeatherMapExt;
import com.bradanor.velocityweather.Map.WeatherMapExt.Product;
import com.bradanor.velocityweather.Utilities.LocationManager;
import com.bradanor.webapi.BaronTextProducts.NWSAlert;
import com.bradanor.webapi.BaronTextProducts.WeatherCode;
import com.bradanor.webapi.BaronWebConnector;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.LatLngBounds.Builder;
import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Locale;

/**
 * Abstract map fragment. Subclasses supply the text widgets, the marker drawing and the PlacePin
 * creation through the abstract hooks, and set topView and pinsView, which are dereferenced here
 * without null checks.
 */
public abstract class TiledProductsActivityBase extends Fragment
	implements SybeMexApplication.OnLocationChangeListener, MetarPinsLayerListener, WeatherMap.OnCreateWeatherMapListener, WeatherMap.OnWeatherMapDelegate {
	/**
	 * Request code for the layer selection screen, matched again in onActivityResult.
	 */
	protected final static int MAP_LAYER_SELECTION_REQUEST = 101;
	/**
	 * Request code for the places chooser. A successful result sets reloadPending, which onResume
	 * acts on.
	 */
	protected final static int PLACES_CHOOSER_REQUEST = 102;
	/**
	 * Pin id of the single temporary pin. Alert pins use -3 and below, the device pin uses -1, and
	 * saved places use ids of 0 and above, which are the only ones updatePins sweeps away.
	 */
	protected final static int TEMPORARY_LOCATION_ID = -2;
	/**
	 * Pin id of the device location pin, replaced in place by updateDevicePin on each location
	 * change.
	 */
	protected final static int DEVICE_LOCATION_ID = -1;
	/**
	 * selectProduct compares the severe product's code against these codes to add a built-in map
	 * product instead of a tile layer. "alert-all" and "alert-poly" are not in that chain, but
	 * parseProduct enables polygons for any code starting with "alert".
	 */
	public final static String BASIC_SENSORS = "sensor_basic";
	public final static String ADVANCED_SENSORS = "sensor_advanced";
	public static final String WATCHES_AND_WARNINGS = "alert-all";
	public static final String POLYGON_ALERTS = "alert-poly";
	public static final String NHC_TRACK = "nhc_track";
	public static final String SPAGHETTI_PLOTS = "spaghetti_plots";
	public static final String HURRICANE_HUNTER = "hurricane_hunter";
	public static final String NWS_STORM_VECTORS = "nws_storm_vectors";
	public static final String BARON_STORM_VECTORS = "baron_storm_vectors";
	public static final String LIGHTNING_STRIKES = "lightning_strikes";

	protected final static String TAG = "BaronWx:Map";
	/**
	 * Passed as the bias to selectProduct. Only a bias of exactly 100 allows the opacity-only path
	 * there, so any other value forces the layers to be rebuilt.
	 */
	protected final int resolutionBias = 100;

	/**
	 * While true, the default map type is normal rather than terrain.
	 */
	protected static final boolean SAVE_VIEW = true;

	public TiledProductsActivityBase(){}

	protected View topView;
	/**
	 * Pins keyed by pin id. The sign of the key tells the pin's kind, as described for
	 * TEMPORARY_LOCATION_ID.
	 */
	protected SparseArray<? extends TiledProductsActivityBase.PlacePin> pinsView;
	protected WeatherMapFragment mapFragment;
	protected WeatherMapExt map;
	private TileProductLayer productLayer;
	protected MetarPinsLayer pinsLayer;
	
	protected WeatherDataFetcher weatherDataFetcher;
	protected WeatherDataFetcher.UpdateListener weatherDataUpdateListener;
	protected BaronWebConnector webApi = null;
	protected SybeMexApplication app;
	protected ScheduledThreadPoolExecutor executor;
	private Util.ProgressBarManager progressBarManager;
	protected MyPrefsDatabase prefsdb;
	protected Util.UnitsConversion unitsConversion;
	/**
	 * Reverse lookup from a marker to its pin, used for info window clicks and the updatePins
	 * sweep. updateMarker removes the old marker and inserts the new one, so no other code should
	 * swap a pin's marker directly.
	 */
	protected final HashMap<Marker,TiledProductsActivityBase.PlacePin> pinMarkerIndex = new HashMap<Marker,TiledProductsActivityBase.PlacePin>();
	/**
	 * Marker whose info window was opened last. update() and the map click handling use it to
	 * refresh or close that window.
	 */
	protected Marker lastSelectedMarker = null;
	protected Marker temporaryMarker = null;
	/**
	 * localCalendar follows the fetcher's time zone and chooses the UTC-offset variant in
	 * selectProduct. cachedCalendar formats alert expiry times in the dialog.
	 */
	protected final GregorianCalendar localCalendar = new GregorianCalendar();
	protected final GregorianCalendar cachedCalendar = new GregorianCalendar();
	/**
	 * Last zone ids applied to the two calendars, so applyTimeZone can skip unchanged zones. Null
	 * means the device default.
	 */
	protected String localTimeZone = null;
	protected String cachedTimeZone = null;
	protected View findViewById(int id) { return topView.findViewById(id); }
	protected final Handler handler = new Handler();
	protected long timeShown = 0;
	/**
	 * Indices into displayProductsTable of the shown overlay and severe product, or -1 for none.
	 * Together with shownOverlayVariant they decide whether selectProduct can take the
	 * opacity-only path.
	 */
	protected int displayedOverlay = -1;
	protected int displayedSevere = -1;
	/**
	 * Compared by reference in selectProduct, so a freshly parsed table always counts as a change.
	 */
	private TiledProductsActivityBase.OverlayVariant shownOverlayVariant = null;
	protected int indexShown;
	protected int maxIndexShown;
	protected String selectedProductName;

	protected boolean lapseActive = false;
	protected int selectedLocationID = -1;
	/**
	 * Transparency in percent (0 to 100). Layer opacity is 1 - transparencyBias/100, and -1 means
	 * nothing has been applied yet.
	 */
	protected int transparencyBias = -1;
	protected boolean showLegend  = true;
	/**
	 * Allows only one reverse-geocode task at a time. The task's completion re-checks the pin, so
	 * locations dropped while it runs are still looked up.
	 */
	protected boolean markerNameLookupInProgress = false;

	protected boolean useLongPressQuery = false;
	protected boolean useViewCentering = false;

	/**
	 * Used when no local time zone is known yet. Its null config makes the severe layer fall back
	 * to the product's own config.
	 */
	protected TiledProductsActivityBase.OverlayVariant dummyOverlayVariant = new TiledProductsActivityBase.OverlayVariant(0,null,-1);

	/**
	 * Paddings are 0 here. applyMapPadding does nothing until a subclass sets mapPaddingBottom to
	 * a non-zero value.
	 */
	protected int mapPaddingTop = 0;
	protected int mapPaddingBottom = 0;
	protected int mapPaddingWithLegend = 0;
	protected boolean extraPadding = false;
	protected SharedPreferences sharedPrefs;
	protected Geocoder geocoder;

	protected ImageView legend;

	/**
	 * The past and future counts are the product's configured frame numbers.
	 */
	protected abstract void setProductText(String product_text, int past, int future);
	protected abstract void setSecondaryProductText(String secondary_product_text);
	/**
	 * Callers pass 100 as max_index.
	 */
	protected abstract void setFrameTime(String frame_time, int index, int max_index);
	protected abstract void updateLocationName();
	protected abstract Marker createMarker(TiledProductsActivityBase.PlacePin pinView);
	protected abstract TiledProductsActivityBase.PlacePin createPlacePin(int id, String name, TiledProductsActivityBase.PinStyle style, LatLng loc);	
	protected abstract void setLapseToggleWidgetState(boolean lapseStarted);

	/**
	 * Time of the last configuration parse. onResume reparses when more than 10 seconds have
	 * passed.
	 */
	private Date lastParseTime;

	protected TiledProductsActivityBase.ProductEntryTable displayProductsTable;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		app = SybeMexApplication.getInstance();
		webApi = app.getBaronWebConnector();
		weatherDataFetcher = app.getWeatherDataFetcher();
		prefsdb = app.getPrefsDatabase();
		executor = app.getExecutor();
		progressBarManager = app.getProgressBarManager();
		// All per-map settings (products, camera, map type, transparency, toggles) live in this
		// private preferences file.
		sharedPrefs = this.getActivity().getSharedPreferences("MapsConfiguration", 0);

		TiledProductsActivityBase.ProductParser parser = new TiledProductsActivityBase.ProductParser(this);
		lastParseTime = new Date();
		displayProductsTable = parser.loadProductTable(getActivity());

		// The fetcher can call back after the fragment is destroyed, so the destroyed flag turns
		// those late calls into no-ops.
		weatherDataUpdateListener = new WeatherDataFetcher.UpdateListener() {
			public void onUpdate() {
				if (!destroyed)
					update();
			}
		};

		//
		// Nothing is displayed when the map is first created.
		// 
		displayedOverlay = -1;
		displayedSevere = -1;

		// The legend setting defaults to the application's setting until the user saves one
		// through updateSelection.
		showLegend = sharedPrefs.getBoolean("showLegend", app.getShowLegends());
		useLongPressQuery = sharedPrefs.getBoolean("longPressQuery", false);
		useViewCentering = sharedPrefs.getBoolean("viewCentering", true);

		setHasOptionsMenu(true);

		geocoder = new Geocoder(getActivity());
	}

	/**
	 * Shows the time of the newest instance of the first tile product layer, with index 0 of 100.
	 * It does nothing when there is no map, no product layer or no instance.
	 */
	public void initializeFrameText() {
		if (map != null) {
			List<Layer> productLayers = map.getLayersByType(TileProductLayer.class);
			if (productLayers != null) {
				if (productLayers.size() > 0) {
					TileProductLayer productLayer = (TileProductLayer)productLayers.get(0);
					final ProductInstance productInstance = productLayer.getNewestProductInstance();
					if (productInstance != null) {
						setFrameTime(productInstance.getSmallTime(), 0, 100);
					}
				}
			}
		}
	}

	@Override
	public void onWeatherMapLoaded(Throwable error) {
		if (error == null) {
			map.setOnWeatherMapDelegate(this);
			map.setZoomControlsEnabled(true);
			map.setRefreshPeriod(1);
			map.setAnimationStep(600);

			try {
				pinsLayer = (MetarPinsLayer)map.addLayer(MetarPinsLayer.class, new MetarPinsLayerOptions());
				pinsLayer.setMapFragment(this);
				refreshDeviceLocation();
			} catch (WeatherMapException e) {
				e.printStackTrace();
			}
			// Applies the stored product choice, then refreshes the legend and labels from the
			// now-current displayedOverlay.
			applySavedProductSelection();
			updateProductIndicators();
			pinsLayer.setListener(this);
			restorePins();
			// Pin -3 exists only when updateTemporaryMarkers created alert pins. In that case the
			// camera moves to the centre of all alert locations at zoom 7, for example (31,-89)
			// for locations (30,-90) and (32,-88), and the first alert pin's window is opened.
			if (pinsView.get(-3)!=null) {

				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				LatLng[] locations = app.getAlertLocations();

				for(LatLng loc : locations) {
					builder.include(loc);
				}

				LatLngBounds bounds = builder.build();
				int padding = 200; // offset from edges of the map in pixels
				CameraUpdateFactory.newLatLngBounds(bounds, padding);
				map.moveCamera(bounds.getCenter(), 7f);
				pinsView.get(-3).marker.showInfoWindow();
			}
		}
	}

	/**
	 * A fix whose latitude or longitude is exactly 0 is treated as no fix, and the device pin is
	 * left as it is.
	 */
	private void refreshDeviceLocation() {
		LocationManager locationManager = LocationManager.getInstance();
		LatLng loc = locationManager.getLocation(getActivity());
		if (loc != null) {

			if (loc.latitude != 0 && loc.longitude != 0)
				updateDevicePin(loc);
		}
	}

	/**
	 * Stored names are display names, written by updateSelection. An unknown primary name falls
	 * back to the table's default product, and an unknown secondary name gives -1, meaning no
	 * severe product.
	 */
	private void applySavedProductSelection() {
		String prevPrimarySelectionName = sharedPrefs.getString("primaryProduct", "");
		int primaryIndex = displayProductsTable.findOverlay(prevPrimarySelectionName);
		if (primaryIndex == -1)
			primaryIndex = displayProductsTable.getDefaultProduct();

		String prevSecondarySelectionName = sharedPrefs.getString("secondaryProduct", "");				
		int secondaryIndex = displayProductsTable.findSevere(prevSecondarySelectionName);

		// Transparency defaults to 50 percent when nothing has been saved.
		int transparency = sharedPrefs.getInt("transparencyBias", 50);
		int resolution = sharedPrefs.getInt("resolutionBias2", -1);

		if (resolution == -1) {
			// Fall back to the older "resolutionBias" setting; its default of 50 maps to 100.
			resolution = sharedPrefs.getInt("resolutionBias", 50);
			if (resolution == 50) {
				resolution = 100;
			}
		}
		// setCamera is false, so a restored selection keeps the saved camera instead of jumping to
		// the product's autocenter.
		selectProduct(primaryIndex, secondaryIndex, transparency, resolution, false);
	}

	@Override
	public void onTimelineStateChanged(final WeatherMap.AnimationState state, final ProductInstance productInstance, final int frame_index) {
		if (this.getActivity() == null) {
			return;
		}

		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// A stopped animation shows the given frame time, or the newest frame when none is
				// given, and resets the lapse flag and its toggle.
				if (state == WeatherMap.AnimationState.STOPPED) {
					if (productInstance != null) {
						setFrameTime(productInstance.getSmallTime(), frame_index, 100);
					} else {
						initializeFrameText();
					}

					lapseActive = false;
					setLapseToggleWidgetState(lapseActive);
				} else {
					if (productInstance != null) {
						setFrameTime(productInstance.getSmallTime(), frame_index, 100);
					}
				}
			}
		});
	}

	/**
	 * Needs topView inflated, with a WeatherMapFragment in R.id.fragment_container. Without that
	 * fragment, map stays null and most later steps do nothing.
	 */
	public void init() {
		selectedLocationID = app.getLocationID();

		legend = (ImageView) findViewById(R.id.img_legend);

		FragmentManager fm = getChildFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.fragment_container);

		if (fragment instanceof WeatherMapFragment) {
			mapFragment = (WeatherMapFragment) fragment;

			sharedPrefs.getFloat("zoom", 3.0f);

			map = new WeatherMapExt(mapFragment.getMapView(), this.getActivity(), this);
			// Default map type: hybrid when the app prefers satellite, otherwise normal because
			// SAVE_VIEW is set. A stored "mapType" always overrides the default.
			int defaultMapType = SAVE_VIEW ? GoogleMap.MAP_TYPE_NORMAL : GoogleMap.MAP_TYPE_TERRAIN;
			if (app.getUseSatellite())
				defaultMapType = GoogleMap.MAP_TYPE_HYBRID;

			int mapType = sharedPrefs.getInt("mapType",defaultMapType);
			map.setMapType(mapType);
			applyMapPadding(false);

			updateProductIndicators();
			restorePins();
			updateLocationName();

			app.getUseSatellite();

			// The default is computed again from R.bool.preferSatelliteForSevere and applied. A
			// stored "mapType" still overrides it.
			if (!getResources().getBoolean(R.bool.preferSatelliteForSevere))
				defaultMapType = GoogleMap.MAP_TYPE_HYBRID;
			else
				defaultMapType = SAVE_VIEW ? GoogleMap.MAP_TYPE_NORMAL : GoogleMap.MAP_TYPE_TERRAIN;

			mapType = sharedPrefs.getInt("mapType",defaultMapType);
			map.setMapType(mapType);

			// With no saved camera, the map pans to the device location at zoom 13 on
			// TabletTiledProductsActivity and 9 elsewhere, unless both coordinates are 0.
			if (!sharedPrefs.contains("latitude")) {
				LocationManager locationManager = LocationManager.getInstance();
				LatLng loc = locationManager.getLocation(getActivity());
				if (map != null && loc != null) {
					if ( loc != null) {

						if (loc.latitude != 0 || loc.longitude != 0)
							panToLocation(loc.latitude, loc.longitude, (this instanceof TabletTiledProductsActivity)? 13:9);
					}
				}
			} else {
				// The camera is stored as integer micro-degrees by onPause. The defaults 40000000
				// and -95000000 give (40.0, -95.0) at zoom 3.
				double lat = 1e-6*(double)sharedPrefs.getInt("latitude", 40000000);
				double lon = 1e-6*(double)sharedPrefs.getInt("longitude", -95000000);
				float zoom_level = sharedPrefs.getFloat("zoom", 3.0f);				
				map.moveCamera(new LatLng(lat, lon), zoom_level);
			}
		}
	}

	@Override
	public void metarPinsLayerOnMarkerClick(Marker marker) {
		this.lastSelectedMarker = marker;
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		} else {
			marker.showInfoWindow();
			if (useViewCentering && this.map != null) {
				CameraPosition cameraPosition = this.map.getCameraPosition();
				this.map.animateCamera(marker.getPosition(), cameraPosition.zoom);
			}
		}
	}

	@Override
	public void metarPinsLayerOnInfoWindowClick(Marker marker) {
		this.handleInfoWindowClick(marker);
	}

	@Override
	public void metarPinsLayerOnMapClick(LatLng latLng) {
		this.handleMapClick(latLng);
	}

	@Override
	public void metarPinsLayerOnMapLongClick(LatLng latLng) {
		this.handleMapLongClick(latLng);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (map != null) {

			map.onPause();

			if (lapseActive) {
				map.stopAnimation();
				lapseActive = false;

				setLapseToggleWidgetState(lapseActive);
			}

			CameraPosition cameraPosition = map.getCameraPosition();
			Log.i(TAG, String.format("Camera position %1$.6f %2$.6f (%3$.1f)", cameraPosition.target.latitude, cameraPosition.target.longitude, cameraPosition.zoom));
			SharedPreferences.Editor edit = sharedPrefs.edit();
			// Stored as micro-degrees; the cast truncates toward zero, so 38.1234567 becomes
			// 38123456.
			edit.putInt("latitude", (int)(cameraPosition.target.latitude*1000000));
			edit.putInt("longitude", (int)(cameraPosition.target.longitude*1000000));
			edit.putFloat("zoom", cameraPosition.zoom);
			edit.commit();

			weatherDataFetcher.removeUpdateListener(weatherDataUpdateListener);
			app.cancelLocationUpdates(SybeMexApplication.UpdateRequestSource.MAPVIEW);
			app.removeLocationChangeListener(this);
			// Records which info windows are open so restorePins can reopen them.
			savePinState();
			progressBarManager.deactivate(this);
		}
	}

	/**
	 * Syncs the selected pin with the application's location. A pending alert becomes either pins
	 * -3, -4 and so on (several locations) or one temporary pin plus a pan (single location), and
	 * the alert is then cleared so it is shown only once. It also reloads saved places and applies
	 * any requested auto-pan.
	 */
	protected void checkPlaces() {
		setSelectedLocationID(app.getLocationID());
		if (app.isAlertLocationSet() && map != null) {
			if (app.getAlertLocations() != null) {
				updateTemporaryMarkers(app.getAlertLocations(), "Alerted location", true);
				app.clearAlertLocation();
			}
			else {
				updateTemporaryMarker(new LatLng(app.getAlertLat(), app.getAlertLon()), "Alerted location", false);
				map.animateCamera(new LatLng(app.getAlertLat(), app.getAlertLon()), map.getCameraPosition().zoom);
				app.clearAlertLocation();
			}
		}
		updateSavedPlaces();
		checkMapAutoPan();
	}

	protected void showPlacesChooser() {
		Intent intent = new Intent(getActivity(), PlacesChooserActivity.class);
		this.startActivityForResult(intent, PLACES_CHOOSER_REQUEST);
	}

	@Override
	public void onResume() {
		super.onResume();
		app.getIsMapAutoPanRequested();
		checkPlaces();

		app.addLocationChangeListener(this);
		app.requestLocationUpdates(SybeMexApplication.UpdateRequestSource.MAPVIEW);
		weatherDataFetcher.addUpdateListener(weatherDataUpdateListener);
		update();
		progressBarManager.activate(this);

		if (mapFragment != null && mapFragment.getMapView() != null)
			mapFragment.getMapView().onResume();

		if (map != null) {

			map.onResume();

			Date now = new Date();
			int refreshIntervalInSeconds = 10;

			// Whole seconds since the last parse, truncated. For example, 12.9 seconds gives 12
			// and reparses, while exactly 10 seconds does not.
			int timeSinceParseTimeInSeconds = (int)((now.getTime() - lastParseTime.getTime())/1000.0);
			if (timeSinceParseTimeInSeconds > refreshIntervalInSeconds) {

				lastParseTime = new Date();

				TiledProductsActivityBase.ProductParser parser = new TiledProductsActivityBase.ProductParser(this);
				displayProductsTable = parser.loadProductTable(getActivity());

				// Reapplying after a reparse always rebuilds the layers, because the new table
				// yields new variant objects for the reference comparison in selectProduct.
				applySavedProductSelection();
			}

			refreshDeviceLocation();

			// Set by onActivityResult after the places chooser. Saved places are read in the
			// background, and the info window of the pin matching the application's location id is
			// opened.
			if (reloadPending) {
				getActivity();
				// Show the info window of the selected saved place
				new AsyncTask<Void,Void,List<Util.SavedPlace>>() {
					@Override
					protected List<Util.SavedPlace> doInBackground(Void... params) {
						List<Util.SavedPlace> results = new ArrayList<Util.SavedPlace>();
						Cursor places = prefsdb.getPlaces();
						try {
							// Cursor columns are read in the order id, name, latitude, longitude,
							// country.
							for (boolean avail = places.moveToFirst(); avail; avail = places.moveToNext()) {
								int id =places.getInt(0);
								String name = places.getString(1);
								double latitude = places.getDouble(2);
								double longitude = places.getDouble(3);
								String country = places.getString(4);
								results.add(new Util.SavedPlace(id,name,latitude, longitude, country));
							}
						} finally {
							if (places != null) {
								places.close();
							}
						}
						return results;
					}
					@Override
					protected void onPostExecute(List<Util.SavedPlace> data) {
						// The task can finish after onDestroy, when pins must no longer be
						// touched.
						if (destroyed) {
							return;
						}
						for (int i = 0; i < data.size(); i++) {
							Util.SavedPlace place = data.get(i);
							TiledProductsActivityBase.PlacePin pinView = pinsView.get(place.id);
							if (pinView != null && place.id == app.getLocationID()) {
								if (pinView.marker != null) {
									lastSelectedMarker = pinView.marker;
									pinView.marker.showInfoWindow();
								}
							}
						}
					}
				}.execute();
				// Cleared right after scheduling, so a second resume before the task ends does not
				// start another.
				reloadPending = false;
			}
			Util.logPageView(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (map != null) {
			map.onDestroy();
		}
		destroyed = true;
		map = null;
	}

	protected boolean destroyed = false;

	/**
	 * Copies each marker's open-window state into its pin, because markers are recreated and lose
	 * that state in restorePins.
	 */
	protected void savePinState() {
		final int size = pinsView.size();
		for (int i = 0; i < size; i++) {
			TiledProductsActivityBase.PlacePin view = pinsView.valueAt(i);
			view.infoWindowShown = (view.marker !=null) ? view.marker.isInfoWindowShown() : false;
		}
	}

	/**
	 * Recreates every pin's marker through updateMarker, which re-inserts it into pinMarkerIndex,
	 * and reopens windows that savePinState recorded as shown. The index is cleared first so stale
	 * markers do not stay in it.
	 */
	protected void restorePins() {
		pinMarkerIndex.clear();

		final int size = pinsView.size();

		for (int i = 0; i < size; i++) {
			TiledProductsActivityBase.PlacePin view = pinsView.valueAt(i);

			updateMarker(view, false);
			if (view.infoWindowShown) {
				lastSelectedMarker = view.marker;
				view.marker.showInfoWindow();
			}
		}
	}

	/**
	 * Lists, in order: a "More Conditions" entry, a "Save location" entry for the temporary pin
	 * only, and one entry per distinct alert type. For types [Tornado, Flood, Tornado], only the
	 * first Tornado alert is listed.
	 */
	protected void showLocationConditionsDialog(TiledProductsActivityBase.PlacePin pin, WeatherDataFetcher.QuickInfo quickInfo) {
		String title = pin.name;

		ArrayList<LocationConditionsDialog.Entry> entries = new ArrayList<LocationConditionsDialog.Entry>();
		// Add an informational entry with location details
		entries.add(new LocationConditionsDialog.LocationDetailsEntry("More Conditions", pin.id, pin.name, pin.loc.latitude, pin.loc.longitude, LocationConditionsDialog.LocationDetailsEntry.MORE_CONDITIONS));

		if (pin.id == TEMPORARY_LOCATION_ID) {
			entries.add(new LocationConditionsDialog.LocationDetailsEntry("Save location", pin.id, pin.name, pin.loc.latitude, pin.loc.longitude, LocationConditionsDialog.LocationDetailsEntry.SAVE_PLACE));
		}

		//Set calendar to local time
		TiledProductsActivityBase.applyTimeZone(cachedCalendar, quickInfo.timeZone, cachedTimeZone);
		cachedTimeZone = quickInfo.timeZone;
		if (quickInfo.nwsAlerts != null &&
				quickInfo.nwsAlerts.alerts != null) {
			HashSet<String> added = new HashSet<String>();
			for (BaronTextProducts.NWSAlert alert: quickInfo.nwsAlerts.alerts) {
				if (!added.contains(alert.type)) {
					String expiration = null;
					if (alert.valid_end != null) {
						cachedCalendar.setTime(alert.valid_end);
						expiration = String.format("Until %1$s %2$s", Util.formatDate(cachedCalendar), Util.formatTime(cachedCalendar, true, true));
					}
					entries.add(new LocationConditionsDialog.AlertEntry(alert.type, expiration, alert.text));
					added.add(alert.type);
				}
			}
		}

		String description = null;

		// Each step of the chain can be null, so the description is set only when the weather code
		// text is present.
		if (quickInfo.currentConditions != null &&
				quickInfo.currentConditions.report != null &&
				quickInfo.currentConditions.report.weather_code != null &&
				quickInfo.currentConditions.report.weather_code.text != null) {
			BaronTextProducts.WeatherCode wc = quickInfo.currentConditions.report.weather_code;
			description = String.format("Current weather: %1$s", wc.text);
		}


		FragmentManager fm = getActivity().getSupportFragmentManager();
		LocationConditionsDialog lcd = LocationConditionsDialog.newInstance(title, description, entries);
		lcd.show(fm, "fragment_location_conditions_popup");
	}

	/**
	 * Builds a standard pin for a saved place and its marker. The pin is not put into pinsView
	 * here.
	 */
	protected TiledProductsActivityBase.PlacePin addPlacePin(Util.SavedPlace p) {
		TiledProductsActivityBase.PlacePin pinView = createPlacePin(p.id, p.name, TiledProductsActivityBase.PinStyle.STANDARD, new LatLng(p.latitude, p.longitude));
		updateMarker(pinView, false);
		return pinView;
	}

	/**
	 * Mark and sweep: every indexed pin is marked absent, pins for the given places are marked
	 * present (pins are created where missing), and absent saved-place pins are removed. Pins
	 * whose marker is null are not in pinMarkerIndex, so they are never swept.
	 */
	protected void updatePins(List<Util.SavedPlace> savedPlaces) {
		Set<Map.Entry<Marker, TiledProductsActivityBase.PlacePin>> savedPins = pinMarkerIndex.entrySet();

		for (Iterator<Map.Entry<Marker, TiledProductsActivityBase.PlacePin>> it = savedPins.iterator(); it.hasNext(); ) {
			TiledProductsActivityBase.PlacePin pin = it.next().getValue();
			pin.stillPresent = false;
		}

		for (int i = 0; i < savedPlaces.size(); i++) {
			Util.SavedPlace p = savedPlaces.get(i);
			TiledProductsActivityBase.PlacePin pinView = pinsView.get(p.id);

			if (pinView == null) {
				pinView = addPlacePin(p);
			}
			pinView.stillPresent = true;
		}

		for (Iterator<Map.Entry<Marker, TiledProductsActivityBase.PlacePin>> it = savedPins.iterator(); it.hasNext(); ) {
			TiledProductsActivityBase.PlacePin pinView = it.next().getValue();
			// Only ids of 0 and above are saved places. Device, temporary and alert pins survive
			// the sweep.
			if (pinView.id >= 0 && !pinView.stillPresent) {
				if (pinView.marker == lastSelectedMarker) {
					lastSelectedMarker = null;
				}
				pinsLayer.removeMarker(pinView.marker);
				pinsView.delete(pinView.id);
				// Removing through the entry-set iterator also removes the entry from
				// pinMarkerIndex.
				it.remove();
			}
		}
	}

	/**
	 * Replaces the pin's marker so style changes such as selection take effect. The window is
	 * reopened only when the old one was open and showInfoWindow is true. A null marker from
	 * createMarker leaves the pin out of pinMarkerIndex.
	 */
	protected void updateMarker(TiledProductsActivityBase.PlacePin pinView, boolean showInfoWindow) {
		boolean wasVisible = false;
		pinView.selected = (pinView.id == selectedLocationID);
		Marker original = pinView.marker;

		if (original != null) {
			wasVisible = original.isInfoWindowShown();
			pinMarkerIndex.remove(original);
			pinsLayer.removeMarker(original);
		}

		pinView.marker = createMarker(pinView);

		if (pinView.marker != null) {
			pinMarkerIndex.put(pinView.marker, pinView);

			if (wasVisible && showInfoWindow) {
				pinView.marker.showInfoWindow();
				lastSelectedMarker = pinView.marker;
			}
		}
	}

	/**
	 * Hiding and showing an open window makes the map redraw its content, for example after the
	 * pin's name has changed.
	 */
	final protected void updateInfoWindow(TiledProductsActivityBase.PlacePin pinView) {
		if (pinView.marker != null) {
			if (pinView.marker.isInfoWindowShown()) {
				pinView.marker.hideInfoWindow();
				pinView.marker.showInfoWindow();
			}
		}
	}

	protected void updateWeatherInfo(TiledProductsActivityBase.PlacePin pinView) {
		updateInfoWindow(pinView);
	}

	/**
	 * Redraws both the previously and the newly selected pin so the selected style moves. Nothing
	 * happens when the id is unchanged.
	 */
	protected void setSelectedLocationID(int locationID) {
		if (locationID != selectedLocationID) {
			int oldID = selectedLocationID;
			selectedLocationID = locationID;
			TiledProductsActivityBase.PlacePin oldPin = pinsView.get(oldID);
			if (oldPin != null)
				updateMarker(oldPin, true);

			TiledProductsActivityBase.PlacePin pinView = pinsView.get(locationID);
			if (pinView != null)
				updateMarker(pinView, true);
		}
	}

	/**
	 * A resid of 0 means no legend and switches the map padding to the plain bottom padding.
	 */
	protected void setLegendImage(int resid) {
		Util.setIconImage(legend, resid);
		applyMapPadding(resid != 0);
	}

	/**
	 * Uses the larger bottom padding while a legend is shown. Zoom controls end enabled only once
	 * the pins layer exists.
	 */
	private void applyMapPadding(boolean hasLegend) {
		if (mapPaddingBottom == 0)
			return;

		extraPadding = hasLegend;
		int effectivePaddingBottom = extraPadding ? mapPaddingWithLegend : mapPaddingBottom;

		if (map != null) {
			map.setPadding(0, mapPaddingTop, 0, effectivePaddingBottom);
			map.setZoomControlsEnabled(false);
			if (pinsLayer != null) {
				map.setZoomControlsEnabled(true);
			}
		}
	}

	/**
	 * The places are read on a background thread under a reservation from the prefs database. The
	 * reservation is released in onPostExecute before the destroyed check, so a destroyed fragment
	 * still releases it.
	 */
	public void updateSavedPlaces() {
		final Util.Reservation reservation = prefsdb.getReservation();
		if (reservation == null) {
			return;
		}
		new AsyncTask<Void,Void,List<Util.SavedPlace>>() {
			@Override
			protected List<Util.SavedPlace>  doInBackground(Void... params) {
				List<Util.SavedPlace> results = new ArrayList<Util.SavedPlace>();
				Cursor places = prefsdb.getPlaces();
				try {
					for (boolean avail = places.moveToFirst(); avail; avail = places.moveToNext()) {
						int id =places.getInt(0);
						String name = places.getString(1);
						double latitude = places.getDouble(2);
						double longitude = places.getDouble(3);
						String country = places.getString(4);
						results.add(new Util.SavedPlace(id,name,latitude, longitude, country));
					}
				} finally {
					if (places != null) {
						places.close();
					}
				}
				return results;
			}

			@Override
			protected void onPostExecute(List<Util.SavedPlace> data) {
				reservation.release();
				if (destroyed) {
					return;
				}
				// Pins are synced first, then the fetcher gets the same list of places to query.
				updatePins(data);
				if (weatherDataFetcher != null)
					weatherDataFetcher.setQueryableLocations(data);
			}
		}.execute();
	}

	/**
	 * Runs on fetcher updates and in onResume. The open window is redrawn to show fresh data, and
	 * checkTimeZone may rebuild the product layers.
	 */
	protected void update() {
		unitsConversion = weatherDataFetcher.getUnitsConversion();
		if (lastSelectedMarker != null && lastSelectedMarker.isInfoWindowShown()) {
			lastSelectedMarker.hideInfoWindow();
			lastSelectedMarker.showInfoWindow();
		}

		checkTimeZone();
		initializeFrameText();
		updateProgressBar();
	}

	/**
	 * Starts or stops the product animation, hides all pin windows while it runs, and logs an
	 * analytics event named after the selected product.
	 */
	protected void toggleLapse() {
		if (this.map != null) {
			if (lapseActive) {
				this.map.stopAnimation();
				lapseActive = false;
			} else {
				try {
					this.map.startAnimation();
					this.pinsLayer.hideAllInfoWindows();
				} catch (WeatherMapException e) {
					e.printStackTrace();
				}
				lapseActive = true;
			}

			setLapseToggleWidgetState(lapseActive);
			Map<String,String> params = new HashMap<String,String>();
			if (selectedProductName != null) {
				params.put("displayName", selectedProductName);
			}
			if (lapseActive) {
				FlurryAgent.logEvent("Product Lapse Started", params);
			} else {
				FlurryAgent.logEvent("Product Lapse Stopped", params);
			}
		}
	}

	/*
	 * Sets the calendar's time zone when it differs from the previous one; returns true if it changed.
	 */

	private static boolean applyTimeZone(Calendar cal, String newTimeZone, String oldTimeZone)
	{
		if (newTimeZone == null)
		{
			if (oldTimeZone != null)
			{
				cal.setTimeZone(TimeZone.getDefault());
				return true;
			}
		}
		else
		{
			if (!newTimeZone.equals(oldTimeZone))
			{
				cal.setTimeZone(TimeZone.getTimeZone(newTimeZone));
				return true;
			}
		}
		return false;
	}

	/**
	 * When the fetcher's zone changes and a product is shown, selectProduct is run again with the
	 * same indices so the variant for the new UTC offset is chosen.
	 */
	public void checkTimeZone() {
		String zone = weatherDataFetcher.getTimeZone();
		//Set calendar to local time
		if (TiledProductsActivityBase.applyTimeZone(localCalendar, zone, localTimeZone))
		{
			localTimeZone = zone;
			if (displayedOverlay != -1)
				selectProduct(displayedOverlay, displayedSevere, transparencyBias, resolutionBias, false);
		}
	}

	protected void updateProgressBar() {
		boolean inProgress = weatherDataFetcher.isLocationQueryInProgress();
		progressBarManager.setVisible(this, inProgress);
	}

	/**
	 * Rebuilds the map layers for the given overlay and severe indices, or only updates opacity
	 * when nothing else has changed. A severe index of -1 finds no entry, so no severe product is
	 * added.
	 */
	protected void selectProduct(int overlayIndex, int severeIndex, int transparency, int bias, boolean setCamera) {

		if (this.map != null) {

			TiledProductsActivityBase.ProductEntry selectedSevereProduct = displayProductsTable.get(severeIndex);

			TiledProductsActivityBase.OverlayVariant newOV = null;

			if (selectedSevereProduct == null || selectedSevereProduct.variants == null) {
				newOV = null;
			}
			else 
			{
				if (localTimeZone == null) {
					newOV = dummyOverlayVariant;
				} else {
					// Whole-hour offset of the local zone at this moment, including daylight
					// saving. UTC-5 gives -18000000 ms and so -5, and +5:30 truncates to 5. A
					// missing variant for that hour gives null, and the severe layer then uses its
					// base config.
					int utcDelta = (int)(localCalendar.getTimeZone().getOffset((new Date()).getTime())/3600000);
					newOV = selectedSevereProduct.variants.get(utcDelta);
				}
			}

			//
			// If the product and severe weather variants have not changed there is
			// no need to rebuild the layers; only the opacity is updated.
			//
			if (overlayIndex == displayedOverlay && newOV == shownOverlayVariant && severeIndex == displayedSevere && bias == 100)
			{
				if (transparency != transparencyBias) {
					transparencyBias = transparency;        	
					SharedPreferences.Editor edit = sharedPrefs.edit();
					edit.putInt("transparencyBias", transparency);
					edit.commit();
					// For example, a transparency of 30 gives an opacity of 0.7.
					this.map.setLayersOpacity(1 - (((float)transparencyBias) / 100));        		
				}
			} 
			else
			{
				// Removes every tile product layer, both overlay and severe, before new ones are
				// added.
				this.map.removeLayersByType(TileProductLayer.class);

				TiledProductsActivityBase.ProductEntry product = displayProductsTable.get(overlayIndex);
				TiledProductsActivityBase.ProductEntry severeProduct = displayProductsTable.get(severeIndex);

				if (product == null)
					return;
				// A transparency of -1 means the product's configured default is used.
				if (transparency == -1)
					transparency = product.transparency;

				// The product interval is converted to minutes, for example 300 seconds gives 5.0.
				float deltaMinutes = ((float)product.deltaSeconds) / 60.0f;

				TileProductLayerOptions overlayOptions = new TileProductLayerOptions(
						this.mapFragment.getMapView(),
						product.code,
						product.config,
						1,
						deltaMinutes,
						true);            
				// A z-index of 0.4 draws the overlay above the severe tile layer, which uses 0.1.
				overlayOptions.setZIndex(0.4f);

				try {
					productLayer = (TileProductLayer) this.map.addLayer(TileProductLayer.class, overlayOptions);
				} catch (WeatherMapException e) {
					e.printStackTrace();
				}


				// Built-in products and alert polygons from the previous selection are cleared
				// before the new severe product is added.
				this.map.removeMapProducts();
				this.map.setNWSAlertPolygonsEnabled(false);

				if (severeProduct != null) {
					if(severeProduct.code.equals(TiledProductsActivityBase.BASIC_SENSORS)) {

						this.map.addMapProduct(WeatherMapExt.Product.BASIC_SENSORS, 1000.0f);

					} else if(severeProduct.code.equals(TiledProductsActivityBase.ADVANCED_SENSORS)) {

						this.map.addMapProduct(WeatherMapExt.Product.ADVANCED_SENSORS, 1000.0f);

					} else if (severeProduct.code.equals(TiledProductsActivityBase.NHC_TRACK)){

						this.map.addMapProduct(WeatherMapExt.Product.NHC_TRACK, 1000.0f);

					} else if (severeProduct.code.equals(TiledProductsActivityBase.SPAGHETTI_PLOTS)){

						this.map.addMapProduct(WeatherMapExt.Product.SPAGHETTI_PLOTS, 1000.0f);

					} else if (severeProduct.code.equals(TiledProductsActivityBase.HURRICANE_HUNTER)){

						this.map.addMapProduct(WeatherMapExt.Product.HURRICANE_HUNTER, 1000.0f);

					} else if (severeProduct.code.equals(TiledProductsActivityBase.NWS_STORM_VECTORS)){

						this.map.addMapProduct(WeatherMapExt.Product.NWS_STORM_VECTORS, 1000.0f);

					} else if (severeProduct.code.equals(TiledProductsActivityBase.BARON_STORM_VECTORS)){

						this.map.addMapProduct(WeatherMapExt.Product.BARON_STORM_VECTORS, 1000.0f);

					} else if (severeProduct.code.equals(TiledProductsActivityBase.LIGHTNING_STRIKES)) {

						this.map.addMapProduct(WeatherMapExt.Product.LIGHTNING_STRIKES, 1000.0f);

					} else {

						TileProductLayerOptions severeOptions = new TileProductLayerOptions(
								this.mapFragment.getMapView(),
								severeProduct.code,
								(newOV != null && newOV.config != null) ? newOV.config : severeProduct.config,
								1.0f,
								1.0f,
								false);            
						severeOptions.setZIndex(0.1f);

						try {
							this.map.addLayer(TileProductLayer.class, severeOptions);
						} catch (WeatherMapException e) {
							e.printStackTrace();
						}
					}
					
					// Polygons are turned on only for products whose code starts with "alert", as
					// set by parseProduct.
					this.map.setNWSAlertPolygonsEnabled(severeProduct.showPolygons);
				}
				// The new layers take the chosen transparency, as on the opacity-only path.
				this.map.setLayersOpacity(1 - (((float)transparency) / 100));

				// Pans to the product's autocenter, which panToLocation skips when the product has
				// none.
				if (setCamera) {
					this.pannedProduct = product;
					this.panToLocation(product.panLat, product.panLon, product.zoomLevel);
				}
				selectedProductName = product.displayName;

				Map<String,String> params = new HashMap<String,String>();
				params.put("displayName", product.displayName);
				FlurryAgent.logEvent("Product Displayed", params);

				// Records what is shown so the next call with the same arguments can take the fast
				// path.
				displayedOverlay = overlayIndex;
				displayedSevere = severeIndex;
				shownOverlayVariant = newOV;
				transparencyBias = transparency;
			}
			// The toggle is reset even on the fast path.
			setLapseToggleWidgetState(false);
		}
	}

	/**
	 * Refreshes the legend and labels from the displayed indices. "Alerts Hidden" is shown when no
	 * severe product is selected or the index is unknown.
	 */
	protected void updateProductIndicators() {
		TiledProductsActivityBase.ProductEntry product = displayProductsTable.get(displayedOverlay);
		if (product != null) {
			loadLegend(product.legend);
			setProductText(product.displayName, product.pastFrames, product.futureFrames);
		}
		String secondary_text = "Alerts Hidden";
		if (displayedSevere != -1) {
			TiledProductsActivityBase.ProductEntry severeProduct = displayProductsTable.get(displayedSevere);
			if (severeProduct != null)
				secondary_text = severeProduct.displayName;
		}
		setSecondaryProductText(secondary_text);
	}

	private TiledProductsActivityBase.ProductEntry pannedProduct = null;

	/**
	 * Products without autocenter keep panLat at -1000, so they are skipped here. A zoom_level of
	 * -1 keeps the current zoom.
	 */
	protected void panToLocation(double lat, double lon, int zoom_level) {
		//If latitude or longitude is out of range it wasn't set properly
		//in the product configuration, so the pan is skipped.
		if (lat < -90 || lat > 90 || lon < -180 || lon > 180)
			return;

		if (this.map != null) {
			float zoom = (zoom_level == -1) ? map.getCameraPosition().zoom : zoom_level;
			map.animateCamera(new LatLng(lat, lon), zoom);
		}
	}

	/**
	 * Packs the current choices for the layer selection screen. The same keys are read back from
	 * the result in onActivityResult. A map must exist.
	 */
	protected void showMapLayersActivity(int requestedTab) 
	{
		Bundle bundle = new Bundle();
		bundle.putParcelableArray("overlays", displayProductsTable.getOverlayOptions());
		bundle.putInt("selectedOverlay", displayedOverlay);

		bundle.putParcelableArray("severe", displayProductsTable.getSevereOptions());
		bundle.putInt("selectedSevere", displayedSevere);

		bundle.putInt("mapType", this.map.getMapType());
		bundle.putInt("transparencyBias", this.transparencyBias);

		bundle.putBoolean("showLegend", showLegend);
		bundle.putBoolean("viewCentering", useViewCentering);
		bundle.putBoolean("longPressQuery", useLongPressQuery);
		bundle.putInt("requestedTab", requestedTab);
		showMapLayersActivity(bundle);
	}

	protected void showMapLayersActivity(Bundle bundle)
	{
		Intent intent = new Intent(this.getActivity(), MapLayerSelectionV2.class);
		intent.putExtra("args", bundle);
		this.startActivityForResult(intent, MAP_LAYER_SELECTION_REQUEST);
	}

	/**
	 * Applies the choices returned by the layer screen with the camera pan enabled, then saves
	 * them under the keys read by onCreate and applySavedProductSelection.
	 */
	protected void updateSelection(int overlayIndex, int severeIndex, int mapType, int transparency, boolean showLegend, boolean viewCentering, boolean longPressQuery) {
		lapseActive = false;
		setLapseToggleWidgetState(false);
		this.showLegend = showLegend;
		this.useViewCentering = viewCentering;
		this.useLongPressQuery = longPressQuery;

		selectProduct(overlayIndex, severeIndex, transparency, resolutionBias, true);
		updateProductIndicators();

		if (mapType != this.map.getMapType()) {
			this.map.setMapType(mapType);
		}
		SharedPreferences.Editor edit = sharedPrefs.edit();

		edit.putInt("mapType", mapType);
		edit.putInt("transparencyBias", transparency);

		if (overlayIndex < 0) {
			edit.remove("primaryProduct");
		} else {
			// Display names are saved, not indices, so a choice survives a reparse that changes
			// ids. For a severe index of -1, getProductName gives an empty string, which
			// findSevere maps back to -1 unless an option has empty text.
			edit.putString("primaryProduct", displayProductsTable.getProductName(overlayIndex));
		}

		if (overlayIndex < 0) {
			edit.remove("secondaryProduct");
		} else {
			edit.putString("secondaryProduct", displayProductsTable.getProductName(severeIndex));
		}
		edit.putBoolean("showLegend", showLegend);

		edit.putBoolean("viewCentering", useViewCentering);
		edit.putBoolean("longPressQuery", useLongPressQuery);
		
		edit.commit();
	}

	private boolean reloadPending = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MAP_LAYER_SELECTION_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
			lapseActive = false;
			setLapseToggleWidgetState(lapseActive);
			int overlayIndex = data.getIntExtra("selectedOverlay", -1);
			int severeIndex = data.getIntExtra("selectedSevere", -1);
			int transparency = data.getIntExtra("transparencyBias", 50);
			boolean showLegend = data.getBooleanExtra("showLegend", true);
			boolean viewCentering = data.getBooleanExtra("viewCentering", true);
			boolean longPressQuery = data.getBooleanExtra("longPressQuery", true);
			int mapType = data.getIntExtra("mapType", this.map.getMapType());
			this.updateSelection(overlayIndex, severeIndex, mapType, transparency, showLegend, viewCentering, longPressQuery);
		} else if (requestCode == PLACES_CHOOSER_REQUEST && resultCode == Activity.RESULT_OK) {
			selectedLocationID = app.getLocationID();
			updateTemporaryMarker(null);
			showSelectedLocationInfoWindow();
			reloadPending = true;
		}
	}

	/**
	 * Queries conditions for the tapped pin. The dialog opens only when the result has an alert
	 * list.
	 */
	protected void handleInfoWindowClick(Marker marker) {
		lastSelectedMarker = marker;
		TiledProductsActivityBase.PlacePin pinView = pinMarkerIndex.get(lastSelectedMarker);
		if (pinView != null) {
			WeatherDataFetcher.QuickInfo quickInfo;
			quickInfo = weatherDataFetcher.queryLocation(pinView.id, pinView.loc.latitude, pinView.loc.longitude, true);

			// Show info dialog if there are any alerts
			if (quickInfo.nwsAlerts != null) {
				showLocationConditionsDialog(pinView, quickInfo);
			}
		}
		return;
	}

	/**
	 * Returns the smallest pin key, or 1000 when there are no pins. Keys of -2 or less mean
	 * temporary or alert pins still exist.
	 */
	protected int getSmallestIndexForPin() {
		int smallestIndex = 1000;

		for (int i = 0; i < pinsView.size(); i++) {

			if (smallestIndex > pinsView.keyAt(i)) {

				smallestIndex = pinsView.keyAt(i);
			}
		}

		return smallestIndex;
	}

	/**
	 * Replaces all temporary and alert pins with one pin per location, with ids -3, -4, -5 and so
	 * on. Each pin's window is opened when requested, and the camera centres on the last one. A
	 * null title uses coordinates, but the name lookup only renames pin -2.
	 */
	protected void updateTemporaryMarkers(LatLng[] loc, String title, boolean showWindow) {
		removeAllTemporaryPins();
		temporaryMarker = null;
		lastSelectedMarker  = null;

		if (loc != null) {
			for(int i=0; i<loc.length; i++) {

				String effectiveName = title;

				if (title == null) {
					effectiveName = String.format("Pin @ %1$.3f,%2$.3f", loc[i].latitude, loc[i].longitude);

					lookupTemporaryMarkerName(loc[i]);
				}

				int index = -3 - i;

				TiledProductsActivityBase.PlacePin pinView = createPlacePin(index, effectiveName, TiledProductsActivityBase.PinStyle.TEMPORARY, loc[i]); 
				updateMarker(pinView,false);
				temporaryMarker = pinView.marker;
				if (showWindow) {
					lastSelectedMarker = pinView.marker;
					if (pinView != null && pinView.marker != null) {
						pinView.marker.showInfoWindow();
					}

					if (useViewCentering && i == loc.length - 1 && this.map != null) {
						CameraPosition cameraPosition = this.map.getCameraPosition();
						map.animateCamera(new LatLng(loc[i].latitude, loc[i].longitude), cameraPosition.zoom);
					}
				}

			}
		}
	}

	/**
	 * Repeatedly removes the pin with the smallest key while that key is -2 or less. For keys {-4,
	 * -3, -1, 5}, it removes -4 and -3 and stops at -1. The loop also stops at a pin without a
	 * marker.
	 */
	protected void removeAllTemporaryPins() {

		TiledProductsActivityBase.PlacePin pin = null;
		int index = getSmallestIndexForPin();

		if (index <= -2) {

			pin = pinsView.get(index);
		}

		while (pin != null && pin.marker != null) {
			pinMarkerIndex.remove(pin.marker);
			pinsLayer.removeMarker(pin.marker);
			pinsView.delete(index);

			index = getSmallestIndexForPin();

			if (index <= -2) {

				pin = pinsView.get(index);

			} else {

				pin = null;
			}

		}

	}

	/**
	 * Replaces all temporary and alert pins with a single pin -2 at loc. A null loc only clears
	 * them. A null title gives a name like "Pin @ 12.345,-67.890" until reverse geocoding
	 * finishes.
	 */
	protected void updateTemporaryMarker(LatLng loc, String title, boolean showWindow) {
		removeAllTemporaryPins();
		temporaryMarker = null;
		lastSelectedMarker  = null;

		if (loc != null) {

			String effectiveName = title;

			if (title == null) {
				effectiveName = String.format("Pin @ %1$.3f,%2$.3f", loc.latitude, loc.longitude);

				lookupTemporaryMarkerName(loc);
			}

			TiledProductsActivityBase.PlacePin pinView = createPlacePin(TEMPORARY_LOCATION_ID, effectiveName, TiledProductsActivityBase.PinStyle.TEMPORARY, loc); 
			updateMarker(pinView,false);
			temporaryMarker = pinView.marker;
			if (showWindow) {
				lastSelectedMarker = pinView.marker;
				pinView.marker.showInfoWindow();
				if (useViewCentering && this.map != null) {
					CameraPosition cameraPosition = this.map.getCameraPosition();
					map.animateCamera(new LatLng(loc.latitude, loc.longitude), cameraPosition.zoom);
				}
			}
		}
	}

	protected void updateTemporaryMarker(LatLng loc) {
		updateTemporaryMarker(loc, null, true);
	}


	/**
	 * Returns "locality, area", or whichever of the two is present, or null when both are null.
	 */
	protected static String formatAddress(Address addr) {
		String locality = addr.getLocality();
		String area = addr.getAdminArea();
		String result;
		if (locality != null && area != null) {
			result = String.format("%1$s, %2$s", locality, area);
		} else if (locality != null) {
			result = locality;
		} else {
			result = area;
		}
		return result;
	}

	/**
	 * Reverse-geocodes one location on a background thread. On completion, when the temporary pin
	 * has moved (compared by reference), a new lookup starts for its current location. Otherwise a
	 * non-null name replaces the pin's name and its window is redrawn.
	 */
	protected void lookupTemporaryMarkerName(final LatLng loc) {
		if (!markerNameLookupInProgress) {
			AsyncTask<Void,Void,String> task = new AsyncTask<Void,Void,String>() {
				private String  reverseGeocodeName() {
					String addr = null;
					try {
						List<Address> results = geocoder.getFromLocation(loc.latitude, loc.longitude, 1);
						if (results.size() > 0) {
							addr = TiledProductsActivityBase.formatAddress( results.get(0) );
						}
					} catch (IOException e) {
						// A failed lookup only logs, so the pin keeps its coordinate name.
						Log.w("BaronWx:Map", "Temporary marker name lookup failed: " + e.getMessage() );
					}
					return addr;
				}
				@Override
				protected String doInBackground(Void... params) {
					return reverseGeocodeName();
				}
				@Override
				protected void onCancelled() {
					markerNameLookupInProgress = false;
				}
				@Override
				protected void onPostExecute(String result) {
					markerNameLookupInProgress = false;
					TiledProductsActivityBase.PlacePin pinView = pinsView.get(TEMPORARY_LOCATION_ID);
					if (pinView != null) {
						if (pinView.loc != loc) {
							lookupTemporaryMarkerName(pinView.loc);
						} else if (result != null) {
							pinView.name = result;
							updateWeatherInfo(pinView);
						}
					}
				}
			};
			markerNameLookupInProgress = true;
			task.execute();
		}
	}

	/**
	 * True when the marker lies inside the visible map bounds. Without a map it is treated as not
	 * visible.
	 */
	protected boolean isVisible(Marker pin) {
		if (map == null)
			return false;
		LatLng markerLoc = pin.getPosition();
		return map.getProjection().getVisibleRegion().latLngBounds.contains(markerLoc);
	}

	/**
	 * In long-press mode a tap only dismisses the temporary pin and the last window. Otherwise a
	 * tap removes a visible temporary pin, or else closes a visible selected marker's window, or
	 * else drops a new temporary pin.
	 */
	protected void handleMapClick(LatLng loc) {

		if (useLongPressQuery) {
			if (temporaryMarker != null) {
				updateTemporaryMarker(null);
			}
			if (lastSelectedMarker != null) {
				lastSelectedMarker.hideInfoWindow();
			}
		} else {
			if (temporaryMarker != null && isVisible(temporaryMarker)) {
				updateTemporaryMarker(null);
			} else if (lastSelectedMarker != null && isVisible(lastSelectedMarker)) {
				lastSelectedMarker.hideInfoWindow();
				lastSelectedMarker = null;
			} else {
				updateTemporaryMarker(loc);
			}
		}
	}

	/**
	 * Drops a temporary pin only in long-press mode. In the other mode, taps do that instead.
	 */
	protected void handleMapLongClick(LatLng loc) {
		if (useLongPressQuery) {
			updateTemporaryMarker(loc);
		}
	}

	@Override
	public void onDeviceLocationChanged(Location location) {
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		updateDevicePin(latLng);
	}

	/**
	 * Replaces the device pin at the new position and reopens its window if it was open. Nothing
	 * happens before the map and pins layer exist.
	 */
	private void updateDevicePin(LatLng latLng) {
		if (map != null && pinsLayer != null) {
			boolean wasVisible = false;

			TiledProductsActivityBase.PlacePin pinView = pinsView.get(DEVICE_LOCATION_ID);
			Marker original = null;
			if (pinView != null) {
				original = pinView.marker;
				if (original!=null) {
					wasVisible = original.isInfoWindowShown();
					pinMarkerIndex.remove(original);
					pinsView.remove(DEVICE_LOCATION_ID);
					pinsLayer.removeMarker(original);
				}
			}
			if (latLng != null) {
				pinView = createPlacePin(DEVICE_LOCATION_ID,"Current location",TiledProductsActivityBase.PinStyle.DEVICE_LOC,new LatLng(latLng.latitude,latLng.longitude));
				updateMarker(pinView, false);

				if (wasVisible) {
					pinView.marker.showInfoWindow();
					this.lastSelectedMarker = pinView.marker;
				}
			}
		}
	}

	@Override
	public void onSelectedLocationChanged(int locationID, double latitude, double longitude, String name) {
		checkPlaces();
	}

	/**
	 * The device pin selects the current location, and any other pin selects its own id, name and
	 * coordinates.
	 */
	protected void selectLocationFromPin(TiledProductsActivityBase.PlacePin pinView) {
		if (pinView.id == DEVICE_LOCATION_ID) {
			app.selectCurrentLocation(false);
		} else {
			app.selectLocation(pinView.id, pinView.name, pinView.loc.latitude, pinView.loc.longitude, null, false);
		}
	}

	/**
	 * Pans with the current zoom (-1) when the application has requested an auto-pan.
	 */
	protected void checkMapAutoPan() {
		boolean requested = app.isMapAutoPanRequested();
		if (requested) {
			this.panToLocation(app.getMapAutoPanLat(), app.getMapAutoPanLon(), -1);
		}
	}

	/**
	 * Opens the selected pin's window. If the pin has no marker, a pin is built from the
	 * application's selected location instead.
	 */
	protected void showSelectedLocationInfoWindow() {
		TiledProductsActivityBase.PlacePin pinView = pinsView.get(selectedLocationID);
		if (pinView != null && pinView.marker != null) {
			pinView.marker.showInfoWindow();
			lastSelectedMarker = pinView.marker;
		} else {
			Util.SavedPlace p = new Util.SavedPlace(selectedLocationID, app.getLocationName(), app.getSelectedLatitude(), app.getSelectedLongitude(), app.getCountry());
			pinView = addPlacePin(p);
			lastSelectedMarker = pinView.marker;
		}
	}

	/**
	 * Resolves the legend drawable by name. A missing drawable or a turned-off legend gives 0,
	 * which hides the legend and its padding.
	 */
	protected void loadLegend(String legendName) {
		int drawableID = 0;
		if (legendName != null && showLegend) {
			drawableID = this.getResources().getIdentifier(legendName, "drawable", this.getActivity().getPackageName());
		}
		setLegendImage(drawableID);
	}
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    ViewGroup parent = (ViewGroup) topView.getParent();
	    parent.removeView(topView);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
        // The menu is cleared before inflating so its items appear only once.
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.mapmenu, menu);
    }

	/**
	 * Inner class, so pins belong to this fragment. stillPresent is only meaningful during the
	 * updatePins sweep, and infoWindowShown only between savePinState and restorePins.
	 */
	public class PlacePin {
		public int id;
		public boolean stillPresent;
		public String name;
		public LatLng loc;
		public TiledProductsActivityBase.PinStyle style;
		public Marker marker;
		public boolean infoWindowShown;
		public boolean selected;

		protected PlacePin() {
			infoWindowShown = false;
			selected = false;
		}
	}

	/**
	 * One time-zone variant of a severe product: its hour offset, the config name built by
	 * parseUTCOffsets, and an id taken from the shared product counter.
	 */
	public static class OverlayVariant {
		public final int utcOffset;
		public final String config;
		public final int id;
	
		public OverlayVariant(int utcOffset, String config, int id) {
			this.utcOffset = utcOffset;
			this.config = config;
			this.id = id;
		}
	}

	/**
	 * Parsed configuration: products keyed by id, plus the overlay and severe options in file
	 * order for the selection screen.
	 */
	public static class ProductEntryTable {
		final TiledProductsActivityBase activity;
		private final SparseArray<TiledProductsActivityBase.ProductEntry> entries;
		private final int revision;
		private final MapLayerSelectionDialog.MapOverlayOption[] overlayOptions;
		private final MapLayerSelectionDialog.MapOverlayOption[] severeOptions;
		private final int defaultProductId;

		public ProductEntryTable(TiledProductsActivityBase activity, int revision, SparseArray entries, MapLayerSelectionDialog.MapOverlayOption[] overlayOptions, MapLayerSelectionDialog.MapOverlayOption[] severeOptions, int defaultProductId) {
			this.activity = activity;
			this.revision = revision;
			this.entries = entries;
			this.overlayOptions = overlayOptions;
			this.severeOptions = severeOptions;
			this.defaultProductId = defaultProductId;
		}

		public ProductEntryTable(TiledProductsActivityBase activity) {
			this.activity = activity;
			this.revision = 0;
			this.entries = new SparseArray<TiledProductsActivityBase.ProductEntry>();
			this.overlayOptions = new MapLayerSelectionDialog.MapOverlayOption[0];
			this.severeOptions = new MapLayerSelectionDialog.MapOverlayOption[0];
			this.defaultProductId = 0;
		}

		/**
		 * Matches the stored label against option texts, ignoring case. "All Alerts" is also
		 * accepted as "NWS Alerts". Returns -1 when nothing matches.
		 */
		public int findSevere(String severeProductLabel) {
			for (MapLayerSelectionDialog.MapOverlayOption o : severeOptions) {
				if (severeProductLabel.compareToIgnoreCase(o.text) == 0) {
					return o.id;
				}
			}

			// A stored "All Alerts" selection maps to the "NWS Alerts" option.
			if (severeProductLabel.compareToIgnoreCase("All Alerts") == 0) {
				for (MapLayerSelectionDialog.MapOverlayOption o : severeOptions) {
					if ("NWS Alerts".compareToIgnoreCase(o.text) == 0) {
						return o.id;
					}
				}
			}

			return -1;
		}

		/**
		 * Returns the default product id when no overlay text matches, including for an empty
		 * name.
		 */
		public int findOverlay(String prevPrimarySelectionName) {
			for (MapLayerSelectionDialog.MapOverlayOption o : overlayOptions) {
				if (prevPrimarySelectionName.compareToIgnoreCase(o.text) == 0) {
					return o.id;
				}
			}
			return defaultProductId;
		}

		public int getRevision() { return revision; }

		public MapLayerSelectionDialog.MapOverlayOption[] getOverlayOptions() { return overlayOptions; }
		public MapLayerSelectionDialog.MapOverlayOption[] getSevereOptions() { return severeOptions; }

		public TiledProductsActivityBase.ProductEntry get(int index) {
			return entries.get(index);
		}

		/**
		 * Unknown ids, including -1, give an empty string.
		 */
		public String getProductName(int index) {
			TiledProductsActivityBase.ProductEntry p = entries.get(index);
			if (p == null)
				return "";
			return p.displayName;
		}

		public int getDefaultProduct()
		{
			return defaultProductId;
		}
	}

	/**
	 * One configured product. pastFrames and futureFrames come from the constructor's frameUpper
	 * and frameLower, and transparency is in percent.
	 */
	public static class ProductEntry
	{
		public final int id;
		public final boolean defaultProduct;
		public final int deltaSeconds;
		public final int pastFrames;
		public final int futureFrames;
		public final double panLat;
		public final double panLon;
		public final int zoomLevel;
		public final boolean lapseSync;
		public final boolean showPolygons;
		public final int transparency;
		public final TiledProductsActivityBase.ProductType productType;
		public final String config;
		public final String legend;
		public final String code;
		public final String displayName;
		public final SparseArray<TiledProductsActivityBase.OverlayVariant> variants;

		public ProductEntry(int id, String labelName, String code, String config, String legend, int transparency, int deltaSeconds, int frameUpper, int frameLower, double clat, double clon, int zoomLevel, boolean defaultProduct, TiledProductsActivityBase.ProductType productType, boolean lapseSync, boolean showPolygons, SparseArray<TiledProductsActivityBase.OverlayVariant> variants) {
			this.id = id;
			this.displayName = labelName;
			this.code = code;
			this.config = config;
			this.legend = legend;
			this.transparency = transparency;
			this.deltaSeconds = deltaSeconds;
			this.pastFrames = frameUpper;
			this.futureFrames = frameLower;
			this.panLat = clat;
			this.panLon = clon;
			this.zoomLevel = zoomLevel;
			this.defaultProduct = defaultProduct;
			this.lapseSync = lapseSync;
			this.showPolygons = showPolygons;
			this.productType = productType;
			this.variants = variants;
		}

		public String toString() {
			return displayName;
		}

	}

	public enum PinStyle {
		STANDARD,
		DEVICE_LOC,
		TEMPORARY
	}

	public enum ProductType {
		OVERLAY,
		SEVERE
	}

	public static class ProductParser {
		final TiledProductsActivityBase activity;

		protected ProductParser(TiledProductsActivityBase activity) {
			this.activity = activity;
		}

		/**
		 * Builds one variant per listed offset, keyed by offset. For base "Standard-Mercator", -5
		 * gives "ZMinus5-Standard-Mercator", 3 gives "ZPlus3-Standard-Mercator" and 0 gives
		 * "Z-Standard-Mercator". Each variant consumes an id, and a repeated offset replaces the
		 * earlier variant.
		 */
		protected SparseArray<TiledProductsActivityBase.OverlayVariant> parseUTCOffsets(JsonArray config_utc_offset, String config_base, int[] productID)
		{
			if (config_utc_offset == null || config_utc_offset.size() == 0)
				return null;

			SparseArray<TiledProductsActivityBase.OverlayVariant> result = new SparseArray<TiledProductsActivityBase.OverlayVariant>();
			for (JsonElement je : config_utc_offset)
			{
				int zone = je.getAsInt();

				String configName;
				if (zone < 0)
					configName = String.format(Locale.US,"ZMinus%d-%s",-zone, config_base);
				else if (zone > 0)
					configName = String.format(Locale.US,"ZPlus%d-%s",zone, config_base);
				else
					configName = String.format(Locale.US,"Z-%s", config_base);

				TiledProductsActivityBase.OverlayVariant var = new TiledProductsActivityBase.OverlayVariant(zone, configName, productID[0]);
				result.append(zone, var);
				productID[0]++;
			}
			return result.size() == 0 ? null : result;
		}

		/**
		 * For example, code "ABC-Def" gives "legend_abc_def".
		 */
		protected String legendName(String product_code) {
			return "legend_" + product_code.toLowerCase(Locale.US).replace('-', '_');
		}

		/**
		 * Reads one product object. Label and code are required, and an IllegalArgumentException
		 * makes the product be skipped by returning null. Its id is taken before any variant ids,
		 * so ids rise in file order.
		 */
		protected TiledProductsActivityBase.ProductEntry parseProduct(JsonObject p, TiledProductsActivityBase.ProductType product_type, int[] productID)
		{
			try
			{
				String label = Util.Json.get_required_string(p, "label");
				String code  = Util.Json.get_required_string(p, "code");
				String config = Util.Json.get_optional_string(p, "config", "Standard-Mercator");
				float opacity = Util.Json.get_optional_float(p, "opacity", 0.65f);
				double autocenter_lat = -1000;
				double autocenter_lon = -1000;
				boolean default_product = Util.Json.get_optional_boolean(p, "default", false);
				boolean ani_lapse = Util.Json.get_optional_boolean(p, "animate", false);
				String legend = legendName(code);
				int delta_seconds = Util.Json.get_optional_int(p, "interval", 0);
				int frames =  5;
				int projectionTime = 0;
				int zoom_level = 0;
				boolean showPolygons = false;

				// productID is a one-element array so the counter is shared across all products
				// and variants of one load.
				int id = productID[0];
				productID[0]++;

				//
				// Loads the product frame metadata: past frames and future (projection) frames.
				//
				if (p.has("frames"))
				{
					JsonElement frames_entry = p.get("frames");
					// A plain number sets past frames (at least 1). An array gives [past, future],
					// for example [0, 3] gives 0 past and 3 future, and [0, 0] falls back to 5
					// past frames.
					if (frames_entry.isJsonPrimitive())
					{
						frames = Math.max(1,frames_entry.getAsInt());
						projectionTime = 0;
					}
					else if (frames_entry.isJsonArray())
					{
						JsonArray elements = frames_entry.getAsJsonArray();
						if (elements.size() > 0)
							frames = Math.max(0,elements.get(0).getAsInt());
						if (elements.size() > 1)
							projectionTime = Math.max(0, elements.get(1).getAsInt());

						if (frames == 0 && projectionTime == 0)
							frames = 5;
					}
				}

				//
				// This parses autocenter information if the configuration has it.
				//
				if (p.has("autocenter"))
				{
					JsonObject autocenter = p.get("autocenter").getAsJsonObject();

					if (autocenter.has("coordinates"))
					{
						// Coordinates are read in [longitude, latitude] order.
						JsonArray lonlat = autocenter.getAsJsonArray("coordinates");
						autocenter_lon = lonlat.get(0).getAsDouble();
						autocenter_lat = lonlat.get(1).getAsDouble();
					}

					zoom_level = Util.Json.get_optional_int(autocenter, "zoomlevel", 0);
				}

				// Rounds the transparency percent. The default opacity of 0.65 gives 35.
				int transparency = (int)((1.0f - opacity) * 100 + 0.5);

				SparseArray<TiledProductsActivityBase.OverlayVariant> utcVariants = null;
				if (p.has("config_utc_offset")) {
					utcVariants = parseUTCOffsets(p.getAsJsonArray("config_utc_offset"), config, productID);
				}

				// Any code starting with "alert" turns on NWS alert polygons when selected.
				if(code.startsWith("alert")){
					showPolygons = true;
				}

				return new TiledProductsActivityBase.ProductEntry(id, label, code, config, legend, transparency, delta_seconds, frames, projectionTime, autocenter_lat, autocenter_lon, zoom_level, default_product, product_type, ani_lapse, showPolygons, utcVariants);
			}
			catch (IllegalArgumentException iae)
			{
				Log.d("ProductConfigParser", "Failed to parse config");
				return null;
			}
		}

		/**
		 * Picks the "tablet" or "phone" section by R.bool.isTablet, or else the top level when it
		 * has "primary". Without a usable section or "primary" array, it returns null.
		 * default_product_id stays 0 when no product is flagged, which is also the id of the first
		 * parsed product.
		 */
		protected TiledProductsActivityBase.ProductEntryTable loadConfig(InputStream stm, int revision)
		{
			Log.d("ProductConfigParser", "Initialize Configuration");
			try {
				Reader rdr = new InputStreamReader(stm);
				JsonParser parser = new JsonParser();
				JsonElement tree = parser.parse(rdr);
				int[] product_id = new int[] { 0 };
				SparseArray<TiledProductsActivityBase.ProductEntry> product_lookup = new SparseArray<TiledProductsActivityBase.ProductEntry>();
				List<MapLayerSelectionDialog.MapOverlayOption> overlays = new ArrayList<MapLayerSelectionDialog.MapOverlayOption>();
				List<MapLayerSelectionDialog.MapOverlayOption> severe_options = new ArrayList<MapLayerSelectionDialog.MapOverlayOption>();
				int default_product_id = 0;

				if (tree.isJsonObject())
				{
					JsonObject configuration = null;

					if (activity.getResources().getBoolean(R.bool.isTablet))
					{
						if (tree.getAsJsonObject().has("tablet"))
							configuration = tree.getAsJsonObject().getAsJsonObject("tablet");
						else
						{
							if (tree.getAsJsonObject().has("primary"))
								configuration = tree.getAsJsonObject();
							else
								return null;
						}
					}
					else
					{
						if (tree.getAsJsonObject().has("phone"))
							configuration = tree.getAsJsonObject().getAsJsonObject("phone");
						else
						{
							if (tree.getAsJsonObject().has("primary"))
								configuration = tree.getAsJsonObject();
							else
								return null;
						}
					}

					JsonArray primary = configuration.getAsJsonArray("primary");

					if (primary == null)
						return null;

					for (JsonElement e : primary)
					{
						// Overlays are parsed first, so severe products get ids after all overlay
						// ids and their variants.
						TiledProductsActivityBase.ProductEntry pe = parseProduct(e.getAsJsonObject(), TiledProductsActivityBase.ProductType.OVERLAY, product_id);
						if (pe != null)
						{
							MapLayerSelectionDialog.MapOverlayOption o = new MapLayerSelectionDialog.MapOverlayOption(pe.displayName, pe.id, pe.transparency);
							product_lookup.append(pe.id, pe);
							overlays.add(o);
							if (default_product_id == 0 && pe.defaultProduct)
							{
								Log.d("ProductConfigParser", String.format("Select Default Product %s", pe.displayName));
								default_product_id = pe.id;
							}
						}
					}

					JsonArray severe = configuration.getAsJsonArray("secondary"); 

					if (severe != null)
					{
						for (JsonElement e : severe)
						{
							TiledProductsActivityBase.ProductEntry pe = parseProduct(e.getAsJsonObject(), TiledProductsActivityBase.ProductType.SEVERE, product_id);
							if (pe != null)
							{
								MapLayerSelectionDialog.MapOverlayOption o = new MapLayerSelectionDialog.MapOverlayOption(pe.displayName, pe.id, pe.transparency);
								product_lookup.append(pe.id, pe);
								severe_options.add(o);
							}
						}
					}

					MapLayerSelectionDialog.MapOverlayOption[] overlayOptions = overlays.toArray(new MapLayerSelectionDialog.MapOverlayOption[0]);
					MapLayerSelectionDialog.MapOverlayOption[] severeOptions = severe_options.toArray(new MapLayerSelectionDialog.MapOverlayOption[0]);

					return new TiledProductsActivityBase.ProductEntryTable(activity, revision, product_lookup, overlayOptions, severeOptions, default_product_id);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			return null;
		}

		/**
		 * True only when the download URL string resource exists and is non-empty.
		 */
		protected boolean hasUpdateUrl(Context ctx) {
			try {
				String url = ctx.getResources().getString(R.string.urlDownloadConfiguration);
				if (url.length() == 0)
					Log.d("ProductConfigParser", "No update url configured for this app");
				else
					return true;
			}
			catch (Resources.NotFoundException nfe)
			{
				Log.d("ProductConfigParser", "No update url configured for this app");
			}
			return false;
		}

		/**
		 * Reads productConfig.json from the app assets. A missing or unreadable asset gives null.
		 */
		protected TiledProductsActivityBase.ProductEntryTable loadBuildinConfig(Context ctx, int package_version)
		{
			TiledProductsActivityBase.ProductEntryTable pet = null;

			try 
			{
				AssetManager mgr = activity.getResources().getAssets();
				InputStream strm = mgr.open("productConfig.json");
				pet = loadConfig(strm, package_version);
			}
			catch (IOException ioe) {}

			return pet;
		}

		/**
		 * Uses the installed package file's modification time, in seconds, as the built-in
		 * config's revision.
		 */
		protected int getPackageVersion(Context ctx)
		{
			File f = new File(ctx.getPackageResourcePath());
			int lastMod = (int)(f.lastModified() / 1000);
			return lastMod;
		}

		/**
		 * Uses the downloaded productConfig.json whenever it exists, whatever its timestamp
		 * relative to package_version, with the file's modification seconds as its revision.
		 */
		protected TiledProductsActivityBase.ProductEntryTable loadUpdatedConfig(Context ctx, int package_version)
		{
			try {
				File f = new File(ctx.getFilesDir() + "/productConfig.json");
				if (f.exists())
				{
					int updated_version = (int)(f.lastModified() / 1000);
					Log.d("ProductConfigParser", String.format("Updated productconfig (%d) newer than package version (%d)", updated_version, package_version));
					InputStream stm = ctx.openFileInput("productConfig.json");
					return loadConfig(stm, updated_version);
				}
				else
					Log.d("ProductConfigParser", "No updated productconfig found");
			}
			catch (FileNotFoundException fnfe) {
				Log.d("ProductConfigParser", "No updated productconfig found");
			}
			return null;
		}

		/**
		 * A downloaded file that fails to parse also falls through to the built-in config, so the
		 * caller always gets a non-null table.
		 */
		final TiledProductsActivityBase.ProductEntryTable loadProductTable(Context ctx)
		{
			int package_version = getPackageVersion(ctx);
			TiledProductsActivityBase.ProductEntryTable pet = loadUpdatedConfig(ctx, package_version);

			// 
			// If we have a downloaded revision we use that before we attempt 
			// to use a buildin revision.  Only if both of these loads fail
			// will we create an empty table.
			//
			if (pet == null)
			{
				Log.d("ProductConfigParser","Loading buildin config");
				if (null == (pet = loadBuildinConfig(ctx, package_version)))
					pet = new TiledProductsActivityBase.ProductEntryTable(activity);
			}

			return pet;
		}

	}
}
