/*
 * Shows weather for the chosen location, filling the same fields either from current observations
 * (showCurrentConditions) or from an hourly forecast (showHourlyForecast), plus an alerts banner
 * that opens alert details. While resumed, it listens to the shared WeatherDataFetcher. Fetcher
 * updates and slider moves both go through refreshAlertsAndLoading, which updates the banner and
 * progress indicator and starts a BackgroundLoadTask. scheduleRefresh requests fresh
 * current-conditions data and posts refreshRunnable one minute later. The paused flag is cleared
 * in onResume and set in onPause, and it gates these paths so the views are not updated while the
 * fragment is off screen.
 */
package com.bradanor.mobilemet;

import com.bradanor.webapi.BaronTextProducts;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradanor.webapi.BaronTextProducts.NWSAlert;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

public class CurrentConditionsV2 extends Fragment implements
	WeatherDataFetcher.UpdateListener {
	private SybeMexApplication app;
	WeatherDataFetcher dataFetcher;
	/**
	 * REFRESH_INTERVAL is one minute and ONE_HOUR one hour, both in milliseconds.
	 */
	private static final long REFRESH_INTERVAL = 60000, ONE_HOUR = 3600000;
	private static final String SLIDER_INTERVAL_ELAPSED_KEY = "lastSliderMoveTime";
	private final Runnable refreshRunnable = new RefreshRunnable(this);
	private final Handler handler = new Handler();
	ImageView weatherIconView;
	View rootView;
	private TextView locationNameView;
	/**
	 * Starts true and is true again after onPause; the slider listener, onUpdate, scheduleRefresh
	 * and most of refreshAlertsAndLoading do nothing while it is set.
	 */
	boolean paused = true;

	private Util.ProgressBarManager progressBarManager; 

	
	TextView weatherView, temperatureView, feelsLikeView, timeLabelView, windView, dewPointView, humidityView, pressureView, visibilityView;
	private ImageView alertIconView;
	private View alertsContainer, placesButton;
    View detailsRowOne, detailsRowTwo;


	int previousBackgroundId = -1;
	int iconId = -1;
	Drawable icon = null;
	
	/**
	 * Hours ahead selected by the slider, computed as progress * 23 / 100, so 0 to 23.
	 */
	int hourOffset = 0;

	/**
	 * Incremented before each BackgroundLoadTask is built, so the first task gets 0 and each later
	 * task a larger number.
	 */
	int taskCount = -1;
	private SeekBar hourlySlider;

	/**
	 * Seven hour labels under the slider, filled by updateHourLabels.
	 */
	final TextView[] hourlyTimeViews = new TextView[7];

	/**
	 * Time of the last slider change in milliseconds. onResume snaps the slider back to zero once
	 * this is more than an hour old, and it is saved in the instance state so a recreated fragment
	 * keeps the same timer.
	 */
	long lastSliderMoveTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh fragment starts the timer now, so the one-hour reset measures from creation
		// until the user moves the slider.
		if (savedInstanceState == null) lastSliderMoveTime = System.currentTimeMillis(); 
		else {
			lastSliderMoveTime = savedInstanceState.getLong(SLIDER_INTERVAL_ELAPSED_KEY);
		}
		app = SybeMexApplication.getInstance();
		dataFetcher = app.getWeatherDataFetcher();
		progressBarManager = app.getProgressBarManager();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(SLIDER_INTERVAL_ELAPSED_KEY, lastSliderMoveTime);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reusing the cached view keeps the found views and listeners; onDestroyView detaches it
		// so it can go into a new container.
		if (rootView != null) return rootView;
		rootView = inflater.inflate(R.layout.fragment_current_conditions_v2, container, false);
		Util.setupAd(this, rootView);

		placesButton = findView(R.id.placesButton);
		weatherIconView = (ImageView) findView(R.id.weatherIcon);
		locationNameView = (TextView) findView(R.id.locationName);
		weatherView = (TextView) findView(R.id.weather);
		feelsLikeView = (TextView) findView(R.id.feelsLike);
		temperatureView = (TextView) findView(R.id.temperature); 
		timeLabelView = (TextView) findView(R.id.time);
		windView = (TextView) findView(R.id.windValue);
		dewPointView = (TextView) findView(R.id.dewPointValue);
		humidityView = (TextView) findView(R.id.humidityValue);
        visibilityView = (TextView) findView(R.id.visibilityValue);
		pressureView = (TextView) findView(R.id.pressureValue);

		alertIconView = (ImageView) findView(R.id.weatherAlertIcon);
		alertsContainer = findView(R.id.alertsContainer);

        detailsRowOne = findView(R.id.currentConditionsDetailRowOne);
        detailsRowTwo = findView(R.id.currentConditionsDetailRowTwo);

		// The thin font is applied only to the large temperature figure.
		temperatureView.setTypeface(SybeMexApplication.getInstance().getFont("fonts/Roboto-Thin.ttf"));

		hourlyTimeViews[0] = (TextView) findView(R.id.hour0);
		hourlyTimeViews[1] = (TextView) findView(R.id.hour1);
		hourlyTimeViews[2] = (TextView) findView(R.id.hour2);
		hourlyTimeViews[3] = (TextView) findView(R.id.hour3);
		hourlyTimeViews[4] = (TextView) findView(R.id.hour4);
		hourlyTimeViews[5] = (TextView) findView(R.id.hour5);
		hourlyTimeViews[6] = (TextView) findView(R.id.hour6);
		
		placesButton.setOnClickListener(new View.OnClickListener() {
			private final CurrentConditionsV2 fragment = CurrentConditionsV2.this;
			@Override
			public final void onClick(View v) {
				Intent intent = new Intent(fragment.getActivity(), PlacesChooserActivity.class);
				fragment.startActivity(intent);
			}
		});
		
		alertsContainer.setOnClickListener(new View.OnClickListener() {
			private final CurrentConditionsV2 fragment = CurrentConditionsV2.this;
			@Override
			public final void onClick(View v) {
				fragment.showAlerts();
			}
		});

		hourlySlider = (SeekBar) findView(R.id.hourSlider);
		hourlySlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			private final CurrentConditionsV2 fragment = CurrentConditionsV2.this;
			@Override
			public final void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public final void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Changes made while paused, such as the setProgress(0) in onResume that runs
				// before paused is cleared, neither reset the timer nor trigger a refresh.
				if (paused) return;
				// slider range 0..100 maps to an offset of 0..23 hours
				int newOffset = progress * 23 / 100;
				
				// Slider steps within the same hour do not refresh; for example, progress 5 and 8
				// both give 1 (115/100 and 184/100).
				if (newOffset != fragment.hourOffset) { 
					fragment.hourOffset = newOffset;
					fragment.lastSliderMoveTime = System.currentTimeMillis();
					FlurryAgent.logEvent("forecast page: hourly slider did change");
					fragment.refreshAlertsAndLoading();
				}
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the cached rootView from its old container lets the next onCreateView return
		// it into a new one.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		parent.removeView(rootView);
	}

	
	private View findView(int id) {
		return rootView.findViewById(id);
	}

	@Override
	public void onUpdate() {
		if (!paused) refreshAlertsAndLoading();
	}
	
	/**
	 * Asks for current-conditions data and queues refreshRunnable after REFRESH_INTERVAL. It does
	 * nothing while paused, and onPause removes any pending post.
	 */
	final void scheduleRefresh() {
		if (!paused) {
			if (dataFetcher != null) dataFetcher.requestCurrentConditionsData();
			handler.postDelayed(refreshRunnable, REFRESH_INTERVAL);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recompute the offset from the slider, whose position survives view reuse; for example,
		// progress 50 gives 50*23/100 = 11 hours.
		hourOffset = hourlySlider.getProgress() * 23 / 100;
		// A non-zero offset set more than an hour ago is treated as stale, so the slider goes back
		// to zero.
		if (hourOffset != 0 && System.currentTimeMillis() > lastSliderMoveTime + ONE_HOUR) {
			hourlySlider.setProgress(0);
			hourOffset = 0;
		}
		// paused must be cleared before scheduleRefresh, which does nothing while paused.
		paused = false;
		dataFetcher.addUpdateListener(this);

		String locationName = app.getLocationName();
		if (locationName == null) locationName = "Current location";
		if (locationNameView != null) locationNameView.setText(locationName);
		scheduleRefresh();
		progressBarManager.activate(this);
		Util.logPageView(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Undoes onResume: stop listening, cancel the in-flight request, then block further
		// updates and drop the pending refresh.
		dataFetcher.removeUpdateListener(this);
		dataFetcher.cancelCurrentConditionsData();
		
		paused = true;
		handler.removeCallbacks(refreshRunnable);
		progressBarManager.deactivate(this);
	}

	void showCurrentConditions(Util.MetarWrapper wrapper) {
		WeatherImageLookupTable.WeatherImageIds images = wrapper.getWeatherImages();
		int dayInverse;
		// Pick the day or night icon variant. The image is set only when the id changes, so an
		// unchanged icon is not reloaded.
		if (wrapper.getDaylight()) dayInverse = images.dayInverse;
		else dayInverse = images.nightInverse;
		if (dayInverse != iconId) {
			iconId = dayInverse;
			Util.setIconImage(weatherIconView, dayInverse);
		}
		String temperature = wrapper.getTemperature();
		String feelsLike = wrapper.getFeelsLike();
		temperatureView.setText(temperature);
		// The feels-like line is blanked only when its string exactly matches the temperature
		// string.
		if (temperature.equals(feelsLike)) feelsLikeView.setText("");
		else feelsLikeView.setText(String.format("Feels like: %1$s", feelsLike));
		weatherView.setText(wrapper.getWeather());
		wrapper.getIssueTime();
		timeLabelView.setText(R.string.current_conditions);
		windView.setText(wrapper.getWind());
		dewPointView.setText(wrapper.getDewPoint());
		humidityView.setText(wrapper.getHumidity());
		visibilityView.setText(wrapper.getVisibility());
		pressureView.setText(wrapper.getPressure());
		// The detail rows are shown for observations; showHourlyForecast hides them.
		detailsRowOne.setVisibility(View.VISIBLE);
		detailsRowTwo.setVisibility(View.VISIBLE);
	}

	void showHourlyForecast(String forecastTime, Util.NDFDHourlyWrapper wrapper) {
		temperatureView.setText(wrapper.getTemperature());
		feelsLikeView.setText(wrapper.getFeelsLike(true));
		weatherView.setText(wrapper.getWeather());
		// A null time clears the label; otherwise it reads "Forecast for" followed by the time in
		// bold.
		if (forecastTime == null) timeLabelView.setText("");
		else {
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append("Forecast for ");
			Util.appendBold(builder, forecastTime);
			timeLabelView.setText(builder);
		}
		WeatherImageLookupTable.WeatherImageIds images = wrapper.getWeatherImages();
		int dayInverse;
		if (wrapper.getDaylight()) dayInverse = images.dayInverse;
		else dayInverse = images.nightInverse;
		if (dayInverse != iconId) {
			iconId = dayInverse;
			Util.setIconImage(weatherIconView, dayInverse);
		}
		windView.setText(wrapper.getWind());
		dewPointView.setText(wrapper.getDewPoint());
		humidityView.setText(wrapper.getRelativeHumidity());
		// visibility and pressure are not part of the hourly forecast
		visibilityView.setText(R.string.not_available);
		pressureView.setText(R.string.not_available);
		detailsRowOne.setVisibility(View.INVISIBLE);
		detailsRowTwo.setVisibility(View.INVISIBLE);
	}

	/**
	 * Labels fall at base+2h, base+5h, and so on up to base+20h; for example, a base of 06:00
	 * gives 08:00, 11:00, through 02:00. Nothing changes when the fetcher has no hourly base time.
	 */
	void updateHourLabels(Calendar calendar) {
		Date baseTime = dataFetcher.getHourlyBaseTime();
		if (baseTime != null) {
			// labels are spaced three hours apart, starting two hours after the base time
			int hours = 3;
			for (int index = 0; index < 7; index++, hours += 3) {
				// Resetting to the base time on each pass keeps the adds from accumulating.
				calendar.setTime(baseTime);
				calendar.add(Calendar.HOUR_OF_DAY, hours - 1);
				hourlyTimeViews[index].setText(Util.formatTime(calendar, false, false));
			}
		}
	}
	
	/**
	 * While resumed, shows the alerts banner only when there is at least one alert. Its icon is a
	 * check once the alerts have been viewed and an exclamation otherwise, and then a new
	 * background load starts. The progress indicator is updated even while paused: it shows while
	 * conditions are loading, or while the current location is in use but the device has no fix
	 * yet.
	 */
	final void refreshAlertsAndLoading() {
		if (!paused) {
			WeatherDataFetcher.NWSAlerts alerts = dataFetcher.getNWSAlerts();
			if (alerts == null || alerts.alerts == null || alerts.alerts.length == 0) alertsContainer.setVisibility(View.GONE);
			else {
				alertsContainer.setVisibility(View.VISIBLE);
				if (dataFetcher.checkAlertsViewed()) alertIconView.setImageResource(R.drawable.alert_check);
				else alertIconView.setImageResource(R.drawable.alert_exclamation);
			}
			
			startUpdateTask();			
		}
		boolean loadInProgress = dataFetcher.isCurrentConditionsUpdateInProgress() ||
				app.isUsingCurrentLocation() && app.getDeviceLocation() == null;
		progressBarManager.setVisible(this, loadInProgress);
	}
	
	/**
	 * Holds the latest load; starting a new one cancels the previous one.
	 */
	private BackgroundLoadTask updateTask = null;

	protected void startUpdateTask() {
		// Cancel any running load so that overlapping starts do not leave two tasks running.
		if (updateTask != null) updateTask.cancel(true);
		
		updateTask = new BackgroundLoadTask(this, ++taskCount);
		updateTask.execute();
	}
	
	/**
	 * A single alert opens its text directly in PlainTextActivity. Several alerts open a dialog
	 * with one entry per alert type, keeping the first alert of each type and its end time when
	 * known. Both paths mark the alerts viewed and switch to the check icon; an empty array is
	 * also marked viewed but opens nothing.
	 */
	final void showAlerts() {
		WeatherDataFetcher.NWSAlerts alerts = dataFetcher.getNWSAlerts();
		if (alerts == null || alerts.alerts == null) return;

		dataFetcher.setAlertsViewed();
		alertIconView.setImageResource(R.drawable.alert_check);
		
		int count = alerts.alerts.length;
		if (count == 1) {
			NWSAlert alert = alerts.alerts[0];
	        Intent intent = new Intent(getActivity(), PlainTextActivity.class);
	        intent.putExtra("caption", alert.type);
	        intent.putExtra("text", alert.text);
	        startActivity(intent);
		} else if (count > 1) {
			ArrayList<LocationConditionsDialog.Entry> entries = new ArrayList<LocationConditionsDialog.Entry>();
			HashSet<String> seenTypes = new HashSet<String>();
		
			for (NWSAlert alert : alerts.alerts) {
				// A later alert that repeats a type already listed is dropped, so each type
				// appears once.
				if (seenTypes.contains(alert.type)) continue;
				
				String expiration = null;
				if (alert.valid_end != null) {
					// The end time is shown in the fetcher's time zone, as "Until" followed by the
					// date and time.
					Calendar expirationCal = Util.parseCalendar(dataFetcher.getTimeZone());
					expirationCal.setTime(alert.valid_end);
					expiration = String.format("Until %1$s %2$s", Util.formatDate(expirationCal), Util.formatTime(expirationCal, true, true));
				}
					
				entries.add(new LocationConditionsDialog.AlertEntry(alert.type, expiration, alert.text));
				seenTypes.add(alert.type);
			}
			
			FragmentManager manager = getActivity().getSupportFragmentManager();
			LocationConditionsDialog.newInstance("Alerts in effect:", null, entries).show(manager, "fragment_alerts_popup");
		}
	}
}
