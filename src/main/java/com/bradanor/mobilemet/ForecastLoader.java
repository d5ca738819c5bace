package com.bradanor.mobilemet;

import com.bradanor.mobilemet.WeatherDataFetcher.BasicForecast;
import com.bradanor.mobilemet.WeatherDataFetcher.CurrentConditions;
import com.bradanor.mobilemet.WeatherDataFetcher.ForecastHour;
import com.bradanor.mobilemet.WeatherDataFetcher.NWSAlerts;
import com.bradanor.mobilemet.WeatherDataFetcher.TimeZoneName;
import com.bradanor.mobilemet.WeatherDataFetcher.ZoneForecastTable;
import com.bradanor.webapi.BaronTextProducts;

import android.util.Log;
import android.util.SparseArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Organizes all of the actual download tasks for a single pair of lat/long coords and provides a
 * way to rerun old tasks as required.
 */
class ForecastLoader {
	// ----------------------------------- remote data sources ------------------------------------
	/**
	 * The main object which spawned these tasks - used to access global state and to allocate
	 * tasks.
	 */
	final WeatherDataFetcher fetcher;

	/**
	 * Latitude for which the tasks pull data.
	 */
	public final double latitude;
	/**
	 * Longitude for which the tasks pull data.
	 */
	public final double longitude;

	// ------------------------------------- hourly forecast --------------------------------------
	/**
	 * Each hour to be displayed in the hourly section, starting with the hour after the current
	 * round hour. There may be unfilled (null) slots if data is not yet available.
	 */
	protected final ForecastHour[] hourlyForecasts;
	/**
	 * Tasks for pulling an hourly forecast, one for each hour.
	 */
	protected final ArrayList<FetchTask> hourlyTasks;
	/**
	 * The round hour for which the hourly tasks were last created. If that matches the actual
	 * current hour, the existing tasks are rerun when {@link #refreshHourly} is called; otherwise
	 * new tasks are created.
	 */
	protected Date currentHour;
	/**
	 * The round hour at which the hourly forecasts were last rebuilt.
	 */
	protected Date forecastStart;

	// ------------------------------------- basic forecast ---------------------------------------
	/**
	 * Basic forecasts, one per day; index zero holds yesterday.
	 */
	protected final BasicForecast[] basicForecasts;
	/**
	 * Tasks for pulling an basic forecast, one for each day.
	 */
	protected final ArrayList<FetchTask> basicTasks;
	/**
	 * The round hour for which the basic tasks were last created. If that matches the current
	 * hour, the existing tasks are rerun when {@link #refreshBasic} is called.
	 */
	protected Date basicDay;

	// ---------------------------------------- current data --------------------------------------
	/**
	 * Tasks for pulling the most recent current conditions and current alerts.
	 */
	protected final ArrayList<FetchTask> currentTasks;
	/**
	 * The five-minute interval for which current data was last requested. If that matches the
	 * actual current interval, the existing tasks are rerun when {@link #refreshCurrent} is called.
	 */
	protected Date currentTime;
	/**
	 * Date code of yesterday at noon, the day stored at index zero of {@link #basicForecasts}.
	 */
	protected int dateCode = 0;

	// -------------------------------------- current conditions ----------------------------------
	protected CurrentConditions currentConditions = null;

	// -------------------------------------------- alerts ----------------------------------------
	/**
	 * The most recent alerts known from the server.
	 */
	protected NWSAlerts nwsAlerts = null;

	// ---------------------------------------- time zone -----------------------------------------
	/**
	 * Time zone info, fetched once per loader.
	 */
	protected TimeZoneName timeZoneName = null;

	// --------------------------------------------------------------------------------------------
	/**
	 * Alerts remembered by {@link #snapshotAlerts} for comparison after the next download.
	 * 
	 * @see #checkAlertsChanged
	 */
	protected NWSAlerts previousAlerts;

	/**
	 * Zone forecasts, looked up by date code.
	 */
	protected ZoneForecastTable zoneForecastTable = null;

	/**
	 * Whether this loader is active; set to true on creation.
	 */
	public boolean active;

	/**
	 * All per-location state starts empty and the refresh methods fill it: 24 hourly slots, and 9
	 * daily slots holding yesterday plus up to eight days ahead.
	 */
	public ForecastLoader(WeatherDataFetcher fetcher, double latitude, double longitude) {
		this.fetcher = fetcher;
		hourlyForecasts = new ForecastHour[24];
		basicForecasts = new BasicForecast[9];
		hourlyTasks = new ArrayList<FetchTask>();
		basicTasks = new ArrayList<FetchTask>();
		currentTasks = new ArrayList<FetchTask>();
		currentConditions = null;
		nwsAlerts = null;
		forecastStart = null;
		currentHour = null;
		currentTime = null;
		timeZoneName = null;

		previousAlerts = null;

		zoneForecastTable = null;

		active = true;

		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Check current conditions and hourly forecasts again; however, each specific source may be
	 * marked current, in which case only pending tasks are rerun.
	 */
	public final void refreshAll() {
		// Basic forecasts and the time zone are not refreshed by this call.
		refreshCurrent();
		refreshHourly();
	}

	/**
	 * Execute all of the queued tasks in the list if they have not already been executed
	 */
	private static void runAllTasks(ArrayList<FetchTask> tasks) {
		for (FetchTask fetchTask : tasks) {
			// Only tasks whose requestRun flag is set are queued; the rest are skipped.
			fetchTask.executeIfPending();
		}
	}

	/**
	 * Rebuild the set of hourly data queries if the hour has changed since the last refresh.
	 * Otherwise, queue any previously placed tasks.
	 */
	public void refreshHourly() {
		// The scratch calendar is shared with the other refresh methods, so it is reset from the
		// current time before each use.
		Calendar calendar = fetcher.calendar; // reuse scratch object
		calendar.setTime(new Date());
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		Date newCurrentHour = calendar.getTime();
		// Within the same round hour a call only reruns requested tasks; once the clock passes
		// into a new hour, all 24 tasks are rebuilt.
		if (!newCurrentHour.equals(currentHour)) {
			// Clearing the list only forgets the old tasks; their slots are replaced below.
			hourlyTasks.clear();

			// ---- not done yet - clear the report and start a fresh download

			currentHour = newCurrentHour;

			// Iterate over the next 24 hours, starting one hour after the current round hour.
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			// forecastStart is the round hour itself, one hour before slot 0. E.g. at 14:37,
			// forecastStart is 14:00, slot 0 is 15:00 and slot 23 is 14:00 the next day.
			forecastStart = newCurrentHour;

			for (int hourIter = 0; hourIter < 24; hourIter++) {
				ForecastHour forecast = new ForecastHour();
				hourlyForecasts[hourIter] = forecast;

				// get time for the next hour; pass to the data loader thread
				Date date = calendar.getTime();
				forecast.date = date;
				forecast.position = hourIter;

				// Create and run the query task for the next hour. Pass the date rather than
				// using
				// forecast.hour to avoid repeated conversions.
				FetchTask fetchTask = new NdfdHourlyFetchTask(fetcher, date, this, forecast);
				// New tasks are queued immediately rather than through requestRun.
				fetcher.taskGate.execute(fetchTask);

				// save task so it can be rerun
				hourlyTasks.add(fetchTask);

				// advance to next hour for next loop iteration
				calendar.add(Calendar.HOUR_OF_DAY, 1);
			}
		} else {
			// run the previously placed hourly tasks again if a rerun was requested
			runAllTasks(hourlyTasks);
		}
	}

	/**
	 * Build the set of basic forecast queries, saving any already-complete days.
	 * 
	 * @param mode
	 *            Forecast mode code, starting at 1; selects whether 2 or 9 days are fetched.
	 */
	public void refreshBasic(int mode) {
		int dayCount;
		// RequestType.QUICK fetches 2 days; anything else fetches 9.
		switch (mode) {
		case RequestType.QUICK:
			dayCount = 2;
		break;
		default:
			dayCount = 9;
		}

		Calendar calendar = fetcher.calendar; // reuse scratch object
		calendar.setTime(new Date());
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date newBasicDay = calendar.getTime();

		// Move to yesterday at noon; this is the day stored at index zero and the start of the
		// loop below.
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.add(Calendar.DATE, -1);
		dateCode = Util.getDateCode(calendar.getTime());

		// basicDay is a round hour, so the placeholders are reset every hour, not only when the
		// date changes.
		if (!newBasicDay.equals(basicDay)) {
			// ---- clear the old basic data and start a fresh download

			basicTasks.clear();

			// reset the placeholders
			for (int dayIter = 0; dayIter < basicForecasts.length; dayIter++) {
				basicForecasts[dayIter] = null;
			}

			basicDay = newBasicDay;

			// the zone's text forecast is fetched with the days, and rerun with them
			FetchTask zoneTask = new ZoneForecastTask(fetcher, this);
			fetcher.taskGate.execute(zoneTask);
			basicTasks.add(zoneTask);
		} else {
			// run the previously placed basic tasks again if a rerun was requested
			runAllTasks(basicTasks);
		}

		// get advance forecasts
		for (int dayIter = 0; dayIter < dayCount; dayIter++) {
			// set up placeholders
			if (basicForecasts[dayIter] == null) {
				// Only empty slots get a task, so days that already have a placeholder this hour
				// are not fetched again.
				BasicForecast basicForecast = new BasicForecast();
				basicForecasts[dayIter] = basicForecast;

				// get day date and date code; pass to the report loader thread
				Date day = calendar.getTime();
				basicForecast.date = day;
				basicForecast.dateCode = Util.getDateCode(day);

				// Create and run the query task for this day. Use the UDFD report when the
				// resource flag is "true", otherwise the NDFD report.
				ReportFetchTask fetchTask;
				// The resource is read for each missing day; only the exact string "true" selects
				// UDFD.
				String udfdWsEarly = fetcher.application.getString(R.string.forecast_udfdws_early);
				if (udfdWsEarly != null && udfdWsEarly.equals("true")) {
					fetchTask = new UdfdBasicTask(fetcher, day, this, basicForecast);
				} else {
					fetchTask = new NdfdBasicTask(fetcher, day, this, basicForecast);
				}

				fetcher.taskGate.execute(fetchTask);

				// save task so it can be rerun...
				basicTasks.add(fetchTask);
			}

			// ...then advance to next day for next loop iteration
			calendar.add(Calendar.DATE, 1);
		}
	}

	/**
	 * Save the zone's text forecasts by the date code of their days, and trigger a UI update.
	 * 
	 * @see com.bradanor.mobilemet.ZoneForecastTask
	 */
	public final void setZoneForecast(BaronTextProducts.ZoneForecast.Report report) {
		ZoneForecastTable table = new ZoneForecastTable();
		table.date = report.expires;
		table.fcst = new SparseArray<BaronTextProducts.ZoneForecast.Forecast>();
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		for (BaronTextProducts.ZoneForecast.Forecast forecast : report.forecast) {
			try {
				table.fcst.put(Util.getDateCode(dayFormat.parse(forecast.date)), forecast);
			} catch (ParseException e) {
				Log.e("BaronWx:DataFetcher", "ZoneForecast: bad date " + forecast.date);
			}
		}
		zoneForecastTable = table;

		scheduleUpdate();
	}

	/**
	 * Check current conditions and alerts again.
	 */
	public void refreshCurrent() {
		// Same shared scratch calendar as the other refresh methods.
		Calendar calendar = fetcher.calendar;
		calendar.setTime(new Date());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// 5 minute intervals
		int minute = calendar.get(Calendar.MINUTE);
		// Rounds down to a five-minute boundary, e.g. 14:37 becomes 14:35, so calls within those
		// five minutes reuse the existing tasks.
		minute = minute - minute % 5;
		calendar.set(Calendar.MINUTE, minute);
		Date newCurrentTime = calendar.getTime();

		if (!newCurrentTime.equals(currentTime)) {
			// ---- clear any old tasks, and start a fresh download

			currentTasks.clear();
			currentTime = newCurrentTime;

			// keep the first placeholder as the current conditions until a report arrives
			CurrentConditions current = new CurrentConditions();
			// Only the very first placeholder is adopted here, so callers always get an object;
			// later placeholders replace it only through setCurrentReport.
			if (currentConditions == null) {
				currentConditions = current;
			}
			// The date ties the placeholder to this interval; setCurrentReport ignores reports for
			// older intervals.
			current.date = newCurrentTime;

			// on with the download
			FetchTask fetchTask = new CurrentConditionsTask(fetcher, this, current);
			fetcher.taskGate.execute(fetchTask);

			currentTasks.add(fetchTask);

			// Alerts get their own placeholder with the same date; setAlerts adopts it only while
			// currentTime is unchanged.
			NWSAlerts alerts = new NWSAlerts();
			alerts.date = newCurrentTime;

			fetchTask = new NwsAlertFetchTask(fetcher, this, alerts);
			fetcher.taskGate.execute(fetchTask);

			currentTasks.add(fetchTask);
		} else {
			// run the previously placed current conditions tasks again if a rerun was requested
			runAllTasks(currentTasks);
		}
	}

	/**
	 * Obtain time zone info if it has not already been fetched for this ForecastLoader.
	 */
	public void refreshTimeZone() {
		// ---- fetch time zone info if not done already

		if (timeZoneName == null) {
			// Assigned before the fetch is queued, so repeated calls do not start another fetch;
			// this class never clears it.
			timeZoneName = new TimeZoneName();

			Date now = new Date();
			timeZoneName.date = now;

			FetchTask fetchTask = new UtcOffsetFetchTask(fetcher, now, this, timeZoneName);
			fetcher.taskGate.execute(fetchTask);
		}
	}

	/**
	 * Put a note on the queue to update the UI in a few moments' time. This is a slightly delayed
	 * operation; bursts with a quiet period are treated as a single update.
	 * 
	 * @see ResumeRefreshRunnable
	 */
	private void scheduleUpdate() {
		// Coalesces updates: while queryPending is set, further reports post nothing. Nothing in
		// this class clears it.
		if (!fetcher.queryPending) {
			// The 600 ms delay lets a burst of results produce one UI update.
			fetcher.handler.postDelayed(new ResumeRefreshRunnable(fetcher), 600);
			fetcher.queryPending = true;
		}
	}

	// ========================================== data setters =========================================

	/**
	 * Save data in the object field, and trigger a UI update. The UI update task is only actually
	 * queued if one is not already in the queue.
	 * 
	 * @param forecastHour
	 *            The object to update with the report
	 * @param report
	 *            Parsed hourly report
	 * @see com.bradanor.mobilemet.NdfdHourlyFetchTask
	 */
	public final void setHourReport(ForecastHour forecastHour,
		BaronTextProducts.NDFDHourly.Report report) {

		forecastHour.report = report;

		scheduleUpdate();
	}

	/**
	 * Save data in the object field, and trigger a UI update. The UI update task is only actually
	 * queued if one is not already in the queue.
	 * 
	 * @param basicForecast
	 *            The object to update with the report
	 * @param report
	 *            Parsed basic report
	 * @see com.bradanor.mobilemet.NdfdBasicTask
	 */
	public final void setBasicReport(BasicForecast basicForecast,
		BaronTextProducts.FDBasic.Report report) {

		// The basic tasks call this through fetcher.handler, so it runs on the handler's thread.
		basicForecast.report = report;

		scheduleUpdate();
	}

	/**
	 * Set the report object on an existing CurrentConditions, and trigger a UI update. The UI
	 * update task is only actually queued if one is not already in the queue.
	 * 
	 * @param current
	 *            The CurrentConditions object to update with the report
	 * @param report
	 *            Parsed current conditions report
	 * @see com.bradanor.mobilemet.CurrentConditionsTask
	 */
	public final void setCurrentReport(CurrentConditions current,
		BaronTextProducts.Metar.Report report) {

		// The report is attached even to a stale placeholder; only the date check below decides
		// whether it becomes currentConditions.
		current.report = report;

		// only save if it's a more recent update than the previous one
		if (current.date.equals(currentTime)) {
			currentConditions = current;

			// fetch the temperature separately if the report lacks a usable one
			BaronTextProducts.TemperatureVal temperature = report.temperature;
			// A value below -1000 is treated as no reading, and the temperature is requested
			// separately.
			if (temperature == null || temperature.value < -1000f) {
				fetcher.queryPointTemperature(this, current);
			}

			scheduleUpdate();
		}
	}

	/**
	 * Set or update the temperature object on an existing CurrentConditions report, and trigger a
	 * UI update. The UI update task is only actually queued if one is not already in the queue.
	 * 
	 * @param current
	 *            The CurrentConditions object to update with the information
	 * @param temperature
	 *            Current temperature
	 */
	public final void setCurrentTemperature(CurrentConditions current,
		BaronTextProducts.TemperatureVal temperature) {
		// Results for an older interval are dropped; current.report must be non-null here.
		if (current.date.equals(currentTime)) {
			current.report.temperature = temperature;
			scheduleUpdate();
		}
	}

	/**
	 * Save time zone info in the record, and trigger a UI update. The UI update task is only
	 * actually queued if one is not already in the queue.
	 * 
	 * @param timeZoneName
	 *            The object to populate with data
	 * @param tzname
	 *            The current time zone name
	 * @param tzOffset
	 *            Current offset from UTC
	 */
	public final void setTimeZoneName(TimeZoneName timeZoneName, String tzname, int tzOffset) {
		timeZoneName.tzname = tzname;
		timeZoneName.tzOffset = tzOffset;

		scheduleUpdate();
	}

	/**
	 * Save and remember the most recent alerts, and trigger a UI update. The UI update task is only
	 * actually queued if one is not already in the queue.
	 * 
	 * @param fetched
	 *            The object to populate with alert data
	 * @param alerts
	 *            The decoded array of NWS alerts most recently downloaded
	 */
	public final void setAlerts(NWSAlerts fetched, BaronTextProducts.NWSAlert[] alerts) {
		// Unlike setCurrentReport, an update is scheduled even when the alerts are stale and not
		// adopted.
		fetched.alerts = alerts;

		// only save if it's a more recent update than the previous one
		if (fetched.date.equals(currentTime)) {
			nwsAlerts = fetched;
		}

		scheduleUpdate();
	}

	// ============================================= stale checks ==============================================

	/**
	 * Determine whether any hourly or basic forecast placeholder still lacks a report. The
	 * placeholder objects are created when the tasks to obtain them are queued; each one has a
	 * <code>null</code> report until its task completes.
	 * 
	 * @return true if any hourly or basic placeholder objects lack a report, otherwise false
	 */
	public boolean hasMissingHourly() {
		// Empty slots, where no task has been created yet, do not count as missing.
		for (ForecastHour forecastHour : hourlyForecasts) {
			if (forecastHour != null && forecastHour.report == null) {
				return true;
			}
		}

		for (BasicForecast basicForecast : basicForecasts) {
			if (basicForecast != null && basicForecast.report == null) {
				return true;
			}
		}

		// all forecasts received
		return false;
	}

	/**
	 * Determine whether any of the first <code>dayCount</code> basic daily forecasts still lack a
	 * report.
	 * 
	 * @return true if any of those basic forecast objects have a null report field
	 */
	public boolean hasMissingBasic(int dayCount) {
		// dayCount must not exceed 9.
		for (int dayPos = 0; dayPos < dayCount; dayPos++) {
			if (basicForecasts[dayPos] != null && basicForecasts[dayPos].report == null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Determine whether current conditions or alerts need to be fetched again.
	 * 
	 * @return <code>true</code> if current conditions exist but lack a report or are out of date,
	 *         or if alerts are missing or out of date; <code>false</code> otherwise, including
	 *         before any current conditions exist
	 */
	public boolean needsCurrentUpdate() {
		boolean startProductRefresh;
		// Before the first refreshCurrent there is nothing to update, so this returns false.
		if (currentConditions != null) {
			if (currentConditions.report != null && currentConditions.date.equals(currentTime)) {
				// Current conditions fully loaded and for the correct time

				if (nwsAlerts == null || nwsAlerts.alerts == null
					|| !nwsAlerts.date.equals(currentTime)) {
					// alerts not yet loaded for the most recent time
					startProductRefresh = true;
				} else {
					// current conditions and alerts both loaded for the correct time
					startProductRefresh = false;
				}
			} else {
				// current conditions missing a report or out of date
				startProductRefresh = true;
			}
		} else {
			// no current conditions created yet
			startProductRefresh = false;
		}

		return startProductRefresh;
	}

	// ============================================= accessors =============================================

	/**
	 * @return An {@link ForecastHour} for display as one of the hourly forecasts, or
	 *         <code>null</code> if the index is out of range.
	 */
	public final ForecastHour getHourlyForecast(int hour) {
		return 0 <= hour && hour < 24 ? hourlyForecasts[hour] : null;
	}

	/**
	 * @return The round hour at which the hourly forecasts were last rebuilt.
	 */
	public final Date getForecastStart() {
		return forecastStart;
	}

	/**
	 * Return a basic forecast for a particular day. Values above 9 are date codes; values from -1
	 * to 9 are day offsets, with -1 for yesterday (stored in zero).
	 * 
	 * @return The {@link BasicForecast} containing the FDBasic.Report, or <code>null</code> if it's
	 *         not available.
	 */
	public final BasicForecast getBasicForecast(int day) {
		int position;
		// Day offsets map to array positions: -1 maps to 0, 0 (today) to 1, and 8 to 9, which is
		// out of range and returns null.
		if (day > 9) {
			// day is a date code
			position = day - dateCode;
		} else if (day >= -1) {
			// convert to position in array; "yesterday" is stored at position 0
			position = day + 1;
		} else {
			// day not valid, not stored in array
			return null;
		}

		return 0 <= position && position < 9 ? basicForecasts[position] : null;
	}

	/**
	 * Return a long-range forecast from the zone table
	 * 
	 * @return The {@link BaronTextProducts.ZoneForecast.Forecast} for the desired day, or
	 *         <code>null</code> if the zone table or that day is not loaded.
	 */
	public final BaronTextProducts.ZoneForecast.Forecast getZoneForecast(int day) {
		BaronTextProducts.ZoneForecast.Forecast forecast = null;

		if (zoneForecastTable != null && zoneForecastTable.fcst != null) {
			// day is an offset as in getBasicForecast: 0 is today, stored after yesterday.
			// A quick refresh fills only the first days, so a later day may have no placeholder.
			if (0 <= day && day < 8 && basicForecasts[day + 1] != null) {
				// look up by the date code of the basic forecast placeholder for that day
				int dateCode = basicForecasts[day + 1].dateCode;
				forecast = zoneForecastTable.fcst.get(dateCode);
			}
		}

		return forecast;
	}

	/**
	 * @return The current conditions object, which may be partial or complete.
	 */
	public final CurrentConditions getCurrentConditions() {
		return currentConditions;
	}

	/**
	 * @return The most recently loaded time zone name or <code>null</code> if time zone info has
	 *         not been fetched yet
	 */
	public final String getTimeZoneName() {
		return timeZoneName != null ? timeZoneName.tzname : null;
	}

	/**
	 * @return The object for active NWS alerts, which may be null if they have not been found yet.
	 */
	public final NWSAlerts getAlerts() {
		return nwsAlerts;
	}

	/**
	 * Remember the state of the alerts at the time before an update begins - once the alerts are
	 * loaded, {@link #checkAlertsChanged} can be used to compare them.
	 */
	public final void snapshotAlerts() {
		// Stores the reference, not a copy; each refresh creates a new NWSAlerts object, so
		// identity shows whether new alerts were adopted.
		previousAlerts = nwsAlerts;
	}

	/**
	 * Compare the alerts remembered by {@link #snapshotAlerts} with the current alerts.
	 * 
	 * @see #snapshotAlerts
	 * @return true if both sets of alerts exist and are the same object or
	 *         {@link WeatherDataFetcher#alertsEqual match}; the current alerts then become the
	 *         remembered ones. Otherwise false, and the remembered alerts are cleared if both sets
	 *         existed.
	 */
	public final boolean checkAlertsChanged() {
		boolean result; // will contain the return value

		if (previousAlerts == null || previousAlerts.alerts == null || nwsAlerts == null
			|| nwsAlerts.alerts == null) {
			// no previous alerts or new alerts
			result = false;
		} else {
			// Same object means no new alerts have been adopted since the snapshot.
			if (previousAlerts == nwsAlerts) {
				// same object
				result = true;
			} else if (WeatherDataFetcher.alertsEqual(previousAlerts.alerts, nwsAlerts.alerts)) {
				// Matching content advances the snapshot, so the next check compares against these
				// alerts.
				previousAlerts = nwsAlerts;
				result = true;
			} else {
				// After a mismatch, every call returns false until snapshotAlerts is called again.
				previousAlerts = null;
				result = false;
			}
		}

		return result;
	}
}
