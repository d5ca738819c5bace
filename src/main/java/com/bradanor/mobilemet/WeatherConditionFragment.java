/*
 * Shows one weather tile whose location is either a saved place or, when placeId is -1, the device
 * location. onCreate reads the tile index from the arguments and loads that tile's place from the
 * "WeatherTileConfiguration" preferences, where every key ends with the index. While resumed, the
 * fragment is registered with the shared WeatherDataFetcher, whose updates call refreshDisplay,
 * and onPause unregisters it. Tapping the tile selects its place in the app and switches to the
 * weather tab. Tapping the inner layout starts PlacesChooserActivity with request code 101, and a
 * result replaces the tile's place and saves it.
 */
package com.bradanor.mobilemet;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * This Fragment displays the weather conditions for this Fragment's 
 * assigned location and lets the user change the location that each
 * weather tile displays.
 */
public class WeatherConditionFragment extends Fragment implements WeatherDataFetcher.UpdateListener {
	
	/**
	 * Cache of GUI elements
	 */
	WeatherViewHolder views = null;
	
	SybeMexApplication app;
	private WeatherDataFetcher weatherFetcher;
	
	/**
	 * For a saved place these come from preferences or the chooser; for the device-location tile
	 * the coordinates are refreshed on every resume.
	 */
	double latitude;
	double longitude;
	String locationName;
	String country;
	
	/**
	 * Starts true so onUpdate ignores fetcher callbacks until the first onResume.
	 */
	private boolean paused = true;
	/**
	 * Stays 0 when the fragment has no arguments.
	 */
	private int tileIndex = 0;
	/**
	 * -1 means the tile follows the device location instead of a saved place.
	 */
	int placeId = -1;
	/**
	 * The calendar's zone is reset only when the fetcher reports a zone id that differs from
	 * timeZoneId.
	 */
	private final GregorianCalendar calendar = new GregorianCalendar();
	private String timeZoneId = null;

	private View rootView;
	private ImageView iconView;
	private RelativeLayout tileLayout;
	
	/**
	 * Builds the arguments a new tile needs; the index picks which preference keys the tile reads
	 * and writes.
	 */
	public static Bundle args(final int tileIndex) {
		Bundle args = new Bundle();
		args.putInt("index", tileIndex);
		return args;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.weather_tile, container, false);
		rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The device-location tile selects the current location; a saved tile passes its
				// stored place.
				if (placeId == -1) {
					app.selectCurrentLocation(false);
				}
				else {
					app.selectLocation(placeId, locationName, latitude, longitude, country, false);
				}
				app.requestTab(SybeMexApplication.TabType.STD_WEATHER);
			}
		});
		
		views = new WeatherViewHolder(this);
		views.icon = (ImageView) findTileView(R.id.weather_icon);
		views.temperatureText = (TextView) findTileView(R.id.temperature_primary);
		views.dewpointText = (TextView) findTileView(R.id.temperature_secondary);
		views.windText = (TextView) findTileView(R.id.wind_text1);
		views.gustText = (TextView) findTileView(R.id.wind_text2);
		views.pressureText = (TextView) findTileView(R.id.pressure_text);
		views.visibilityText = (TextView) findTileView(R.id.visibility_text);
		views.humidityText = (TextView) findTileView(R.id.humidity_text);
		views.conditionText = (TextView) findTileView(R.id.weather_text);
		iconView = (ImageView) findTileView(R.id.icon);
		tileLayout = (RelativeLayout) findTileView(R.id.tile_layout);
		tileLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				Intent chooseLocation = new Intent(getActivity(), PlacesChooserActivity.class);
				chooseLocation.putExtra("selectInApp", false);
				getActivity().startActivityForResult(chooseLocation, 101);
			}
		});
		
		return rootView;
	}

	/**
	 * Valid only after onCreateView has inflated rootView.
	 */
	private View findTileView(final int resourceId) {
		return rootView.findViewById(resourceId);
	}
	
	/**
	 * Detaches the root view and drops the cached views, so refreshDisplay cannot run until
	 * onCreateView builds them again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ViewGroup parent = (ViewGroup)rootView.getParent();
		parent.removeView(rootView);
		rootView = null;
		views = null;
		iconView = null;
	}

	private SharedPreferences preferences;
	private String indexKey;

	private SharedPreferences.Editor editor;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = SybeMexApplication.getInstance();
		this.weatherFetcher = app.getWeatherDataFetcher();

		Bundle args = this.getArguments();
		
		if (args != null) {
			this.tileIndex = args.getInt("index"); 
		}
		
		this.indexKey = Integer.toString(tileIndex);
		this.preferences = this.getActivity().getSharedPreferences("WeatherTileConfiguration", 0);
		// A missing ID gives -1, which makes this a device-location tile and skips the rest of the
		// stored fields.
		this.placeId = this.preferences.getInt("ID" + indexKey, -1);
		
		if (this.placeId != -1) {
			// Coordinates are stored as integer microdegrees: a stored 51500000 becomes 51.5
			// degrees.
			this.latitude = this.preferences.getInt("lat" + indexKey, 0) * 1.0E-6;
			this.longitude = this.preferences.getInt("lon" + indexKey, 0) * 1.0E-6;
			this.locationName = this.preferences.getString("name" + indexKey, "");
			this.country = this.preferences.getString("country" + indexKey, null);
		}
	}

	@Override
	public void onUpdate() {
		// Updates arriving while paused are dropped; onResume refreshes anyway.
		if (!this.paused) {
			this.refreshDisplay();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		this.paused = true;
		this.weatherFetcher.removeUpdateListener(this);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Handle selection of a weather tile location
		if (requestCode == 101) {
			if(resultCode == Activity.RESULT_OK && data != null) {
				Parcelable tileLocation = data.getParcelableExtra("selectedLocation");
				
				// Results of any other type leave the tile unchanged.
				if (tileLocation != null && tileLocation instanceof PlacesChooserActivity.PlacesChooserResult) {
					PlacesChooserActivity.PlacesChooserResult result = (PlacesChooserActivity.PlacesChooserResult) tileLocation;
					
					this.placeId = result.placeID;
					this.latitude = result.lat;
					this.longitude = result.lon;
					this.locationName = result.name;
					this.country = result.country;
					
					// The display is refreshed with the new place before it is written to
					// preferences.
					this.refreshDisplay();
					this.editor = this.preferences.edit();
					this.editor.putInt("ID" + this.indexKey, this.placeId);
					// Scaling by 1e6 and casting truncates toward zero: -0.1234567 becomes
					// -123456, dropping the seventh decimal.
					this.editor.putInt("lat" + this.indexKey, (int) (this.latitude * 1.0E6));
					this.editor.putInt("lon" + this.indexKey, (int) (this.longitude * 1.0E6));
					this.editor.putString("name" + this.indexKey, this.locationName);
					this.editor.putString("country" + this.indexKey, this.country);
					this.editor.commit();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		this.paused = false;

		// Only used for current place (ID == -1)
		if (this.placeId == -1) {
			Location deviceLocation = app.getDeviceLocation();
			
			// With no known device position the tile queries 0, 0.
			if (deviceLocation == null) {
				this.latitude = 0.0;
				this.longitude = 0.0;
			} 
			else {
				this.latitude = deviceLocation.getLatitude();
				this.longitude = deviceLocation.getLongitude();
			}
		}

		// Pairs with the removal in onPause, so the fetcher holds the fragment only while resumed.
		this.weatherFetcher.addUpdateListener(this);
		this.refreshDisplay();
		Util.logPageView(this);
	}
	
	private void refreshDisplay() {
		// Conditions may be null, and MetarWrapper then receives a null report.
		WeatherDataFetcher.QuickInfo info = weatherFetcher.queryLocation(this.placeId, this.latitude, this.longitude, false);
		WeatherDataFetcher.CurrentConditions conditions = info.currentConditions;
		
		if (info.timeZone != null && !info.timeZone.equals(this.timeZoneId)) {
			this.timeZoneId = info.timeZone;
			this.calendar.setTimeZone(TimeZone.getTimeZone(this.timeZoneId));
		}
		
		Util.UnitsConversion unitSettings = this.weatherFetcher.getUnitsConversion();
		
		Util.MetarWrapper wrapper = new Util.MetarWrapper(
			conditions == null ? null : conditions.report,
			unitSettings,
			this.calendar
		);
		
		WeatherImageLookupTable.WeatherImageIds weatherIds = wrapper.getWeatherImages();
		// The inverse day or night icon is chosen from the wrapper's daylight test against the
		// calendar's zone.
		int image = wrapper.getDaylight() ? weatherIds.dayInverse : weatherIds.nightInverse;
		Util.setIconImage(views.icon, image);
		
		String temperature = wrapper.getTemperature();
		String feelsLike = wrapper.getFeelsLike();
		
		views.dewpointText.setText(temperature);
		
		// The feels-like line is left blank when its text matches the plain temperature string.
		if (temperature.equals(feelsLike)) {
			views.windText.setText("");
		} 
		else {
			views.windText.setText(String.format("Feels like: %1$s", feelsLike));
		}
		
		views.gustText.setText(wrapper.getWind());
		views.pressureText.setText(wrapper.getVisibility());
		views.temperatureText.setText(wrapper.getIssueTime());
		views.conditionText.setText(wrapper.getWeather());
		
		if (views != null) {
			// A null name marks the device-location tile: the name view is hidden and the
			// device-location label is shown.
			if (this.locationName == null) {
				views.visibilityText.setVisibility(View.GONE);
				views.humidityText.setText(R.string.device_location);
			} else {
				views.visibilityText.setText(this.locationName);
				views.visibilityText.setVisibility(View.VISIBLE);
				views.humidityText.setText(R.string.station_location);
			}
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Under memory pressure the root and cached views are released only when the root is not
		// attached to a parent.
		if (rootView != null && rootView.getParent() == null) {
			rootView = null;
			views = null;
			iconView = null;
		}
	}
}
