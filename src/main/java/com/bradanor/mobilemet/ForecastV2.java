/*
 * A forecast screen fragment that, while resumed, asks the weather fetcher for new data every 60
 * seconds and redraws whenever the fetcher reports an update. Each update works out the current
 * hour in the forecast's time zone, shifted by a static hour offset, and uses it to pick a day
 * part and a date code. The date code selects the basic forecast that sets the screen background.
 * A shared paused flag, true until onResume and set again in onPause, makes both the update
 * callback and the refresh loop do nothing while the fragment is not in the foreground.
 */
package com.bradanor.mobilemet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class ForecastV2 extends Fragment implements WeatherDataFetcher.UpdateListener {
	/**
	 * Static, so every instance shares it; set only through hax and added to the current hour on
	 * the next onUpdate, with 0 meaning real time.
	 */
	private static int hourOffset = 0;
	private SybeMexApplication app;
	WeatherDataFetcher weatherFetcher;
	private Util.ProgressBarManager progressManager;
	private ForecastAdapter adapter;
	private View rootView;
	private View locationRow;
	private TextView locationText;

	public ForecastV2() {}

	////// Activity Lifecycle //////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = SybeMexApplication.getInstance();
		weatherFetcher = app.getWeatherDataFetcher();
		progressManager = app.getProgressBarManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached across view destruction and handed back as is, which is why
		// onDestroyView detaches it from its old parent.
		if(rootView != null)
			return rootView;	// Layout already loaded

		rootView = inflater.inflate(R.layout.forecast_v2_layout, container, false);

		locationRow = findView(R.id.location_subhead_row);

		Util.setupAd(this, rootView);

		adapter = new ForecastAdapter(this, getActivity());

		((ListView) findView(R.id.list_body)).setAdapter(adapter);

		locationRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), PlacesChooserActivity.class);
				startActivity(intent);
			}
		});

		locationText = (TextView) findView(R.id.location_header);

		return rootView;
	}

	private View findView(int viewId) {
		return rootView.findViewById(viewId);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Android refuses to add a view that still has a parent, so the cached rootView must be
		// removed from the old container before onCreateView returns it again.
		ViewParent viewParent = rootView.getParent();
		if (viewParent instanceof ViewGroup) {
			((ViewGroup)viewParent).removeView(rootView);
		}
	}


	////// Callbacks //////

	int dayPart;
	int dateCode = 0;
	@Override
	public void onUpdate() {
		if(paused)
			return;	// Ignore any updates that might be delivered asynchronously

		Calendar cal = Util.parseCalendar(weatherFetcher.getTimeZone());
		cal.setTime(new Date());    // Current time
		// Example: 22:00 in the forecast zone with hourOffset 3 rolls over to 01:00 the next day,
		// giving PRE_DAWN and the next day's date code.
		cal.add(Calendar.HOUR_OF_DAY, hourOffset);
		int hour = cal.get(Calendar.HOUR_OF_DAY);

		// Hours 0–5 are PRE_DAWN, 6–17 DAY and 18–23 NIGHT.
		if(hour < 6)
			dayPart = DayPart.PRE_DAWN;
		else if(hour >= 18)
			dayPart = DayPart.NIGHT;
		else
			dayPart = DayPart.DAY;

		// Only the hour moves, to noon, so the date code comes from midday of the same calendar
		// day chosen above.
		cal.set(Calendar.HOUR_OF_DAY, 12);

		dateCode = Util.getDateCode(cal.getTime());

		// Today's zone forecast row follows today's row once the zone forecast has come.
		adapter.zoneItem.zoneIndex = weatherFetcher.getZoneForecast(0) != null ? 0 : -1;
		// Notify the custom adapter that the data has changed.
		adapter.notifyDataSetChanged();

		// Null until the fetcher holds data for this date code; the background then falls back to
		// R.drawable.sun.
		WeatherDataFetcher.BasicForecast basic = weatherFetcher.getBasic(dateCode);
		WeatherImageLookupTable.WeatherImageIds imgs = null;
		if(basic != null) {
			WeatherReportFormatter formatter = new WeatherReportFormatter(basic.report);
			// The night flag is true only for NIGHT; PRE_DAWN gets the day images.
			imgs = formatter.weatherImageIds(dayPart == DayPart.NIGHT);
		}
		int backgroundImage = (imgs != null ? imgs.dayBackground : R.drawable.sun);
		rootView.setBackgroundResource(backgroundImage);

		// If we're not paused, consider showing or hiding the progress spinner
		if (!paused) {
			// The spinner stays up while a fetch runs, or while the app uses the current location
			// and has no device fix yet.
			boolean spinnerVisible = weatherFetcher.isForecastUpdateInProgress() || (app.isUsingCurrentLocation() && (app.getDeviceLocation() == null));
			progressManager.setVisible(this, spinnerVisible);
		}
	}


	////// Lifecycle Helpers //////
	
	private boolean paused = true;
	/**
	 * One shared runnable instance, so the removeCallbacks in onPause cancels whichever refresh is
	 * pending.
	 */
	private final Runnable refreshTask = new ForecastRefreshRunnable();
	private final Handler handler = new Handler();

	private class ForecastRefreshRunnable implements Runnable {
		@Override
		public void run() {
			scheduleRefresh();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// paused is set first, so any update or refresh that still arrives is ignored; then the
		// pending refresh, the listener and the fetch are cancelled.
		paused = true;
		handler.removeCallbacks(refreshTask);
		weatherFetcher.removeUpdateListener(this);
		weatherFetcher.cancelForecastData();
		progressManager.deactivate(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		// The listener is registered before scheduleRefresh requests data, so the resulting update
		// reaches onUpdate.
		weatherFetcher.addUpdateListener(this);

		// Update the page with the new data
		if (locationText != null) {
			locationText.setText((app.getLocationName() == null) ? "Current location" : app.getLocationName());
		}

		scheduleRefresh();	// This kicks off fetching data and updating the UI

		progressManager.activate(this);
	}

	/**
	 * Kicks off a refresh of all data and schedules another refresh 60 seconds from now
	 */
	void scheduleRefresh() {
		// Each run posts the next one, and the chain ends on the first run that finds the fragment
		// paused.
		if(!paused) {
			// Refresh the data
			if(weatherFetcher != null)
				weatherFetcher.requestForecastData();

			// Schedule the next refresh
			handler.postDelayed(refreshTask, 60000L);
		}
	}

	////// Etc //////

	public static void hax(int offset) {
		// Takes effect at the next onUpdate, not at once.
		hourOffset = offset;
	}

}
