package com.bradanor.mobilemet;

import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronWebConnector;
import com.bradanor.webapi.Util.EvenSimplerDateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class WeatherDataFetcher implements SybeMexApplication.OnLocationChangeListener {
    
    /**
     * Master data structure field; a map of location state data (forecasts, current conditions, etc.)
     */
    private final Map<Integer, ForecastLoader> locationStates = new HashMap<Integer, ForecastLoader>();

    /**
     * List of listeners wanting to know when data updates have happened.
     */
    private final ArrayList<UpdateListener> updateListeners = new ArrayList<UpdateListener>();

    /**
     * A calendar for internal use.
     */
    final GregorianCalendar calendar = new GregorianCalendar(utcZone);
    
    /**
     * Cached previous device location.
     * Used to decide if a location change is "large enough" to deserve a query.
     */
    private Location deviceLocation;
    
    /**
     * Placeholder object to indicate inactivity.
     */
    private final PlaceholderForecastLoader defaultLocation = new PlaceholderForecastLoader(this);
    
    /**
     * State of the current location.
     * Shortcut to easily access the data we want to show.
     */
    private ForecastLoader currentLocation = defaultLocation;
    
    /**
     * Units conversion object describing the desired unit type.
     */
    private Util.UnitsConversion unitsConversion = Util.ENGLISH_UNITS_CONVERSION;
    
    /**
     * Whether or not a query is pending.
     */
    boolean queryPending = false;
    
    /**
     * Whether or not data for current conditions are being requested.
     */
    private boolean currentConditionsRequested = false;
    
    /**
     * Whether or not forecast data are being requested.
     */
    private boolean forecastRequested = false;
    
    /**
     * ID of the current selected location.
     */
    private int selectedLocationId = -1;
    
    /**
     * Whether or not this updater has been disposed of.
     */
    private boolean disposed = false;
    
    /**
     * A link back to the main application.
     */
    SybeMexApplication application;
    
    /**
     * Web connector.
     */
    final BaronWebConnector connector;
    
    /**
     * Handler used to switch actions back to the Android UI thread.
     */
    Handler handler;
    
    /**
     * A thread pool executor used to asynchronously call requests over the network.
     */
    private final ScheduledThreadPoolExecutor executor;
    
    /**
     * A task gateway to select which tasks to run.
     */
    final Util.TaskGate taskGate;

    /**
     * Instantiate a new data fetcher.
     * @param connector The web connector to use for network access.
     * @param executor Handler used to process asynchronous requests.
     * @param handler Handler used to switch actions to the main thread.
     * @param application The main application.
     */
    public WeatherDataFetcher(BaronWebConnector connector, ScheduledThreadPoolExecutor executor, Handler handler, SybeMexApplication application) {
        this.application = application;
        this.connector = connector;
        this.handler = handler;
        this.executor = executor;
        this.taskGate = new Util.TaskGate(executor, 7);
    }

    /**
     * Notify interested parties (update listeners) that something interesting has happened.
     */
    final void notifyUpdateListeners() {
        // Listeners run synchronously in registration order. Adding or removing one from inside
        // onUpdate can throw ConcurrentModificationException here.
        for (UpdateListener ul : this.updateListeners)
            ul.onUpdate();
    }

    /**
     * Clean up.
     */
    public void dispose() {
        // This only sets the flag. Later query, select and request calls become no-ops, and
        // nothing already started is stopped.
        this.disposed = true;
    }
    
    public void addUpdateListener(UpdateListener listener) {
        this.updateListeners.add(listener);
    }
    
    public void removeUpdateListener(UpdateListener listener) {
        this.updateListeners.remove(listener);
    }
    
    /**
     * Only the units change. Listeners redraw, and no data is refetched.
     */
    public void setUnitsConversion(Util.UnitsConversion uc) {
        this.unitsConversion = uc;
        notifyUpdateListeners();
    }

    public Util.UnitsConversion getUnitsConversion() {
        return this.unitsConversion;
    }
    
    /**
     * Null-safe equality: two nulls are equal, and a null never equals a non-null.
     */
    private static <U> boolean objectsEqual(U o1, U o2) {
        boolean equal = true;
        if (o1 == null)
            equal = (o2 == null);
        else
            equal = (o2 != null) && o1.equals(o2);
        return equal;
    }

    public void setQueryableLocations(List<? extends QueryableLocation> locations) {
        
        // Forget about any locations in the map that aren't in the query list
        for (ForecastLoader fl : locationStates.values())
            fl.active = false;
        
        // A known id is only re-marked active. Its loader and cached data are reused even if the
        // location's coordinates changed.
        for (QueryableLocation loc : locations) {
            int key = loc.getId();
            ForecastLoader fl = locationStates.get(key);
            if (fl != null) {
                fl.active = true;
                continue;
            }
            fl = new ForecastLoader(this, loc.getLatitude(), loc.getLongitude());
            locationStates.put(key, fl);
        }
        
        // Drops loaders not marked active, except negative ids, which this method never removes;
        // -1 is the id the device location uses.
        Iterator<Map.Entry<Integer, ForecastLoader>> it = locationStates.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, ForecastLoader> entry = it.next();
            if (entry.getKey() < 0)
                continue;
            ForecastLoader flentry = entry.getValue();
            if (flentry.active)
                continue;
            it.remove();
        }
    }
    
    /**
     * The 1e-6 degree threshold matches the six decimals sent in queries. For example, 35.123456
     * against 35.1234565 is not a move, but 35.123456 against 35.123458 is.
     */
    private static boolean isLocationMoved(ForecastLoader fl, double lat, double lon) {
        return Math.abs(fl.latitude - lat) > 1.0e-6 ||
                Math.abs(fl.longitude - lon) > 1.0e-6;
    }
    
    /**
     * Refreshes without selecting, so currentLocation is unchanged. A moved location replaces its
     * loader and cached data. The result holds whatever is cached now, since refreshes may finish
     * later; without forecast, the forecast and alerts are null.
     */
    public QuickInfo queryLocation(int id, double lat, double lon, boolean forecast) {
        
        if (this.disposed)
            return new QuickInfo(null, null, null, null);

        ForecastLoader fl = this.locationStates.get(id);
        if (fl == null || isLocationMoved(fl, lat, lon)) {
            fl = new ForecastLoader(this, lat, lon);
            this.locationStates.put(id, fl);
        }
        
        fl.refreshCurrent();
        fl.refreshTimeZone();
        
        if (forecast)
            fl.refreshBasic(RequestType.QUICK);
        return forecast ? new QuickInfo(
                fl.getCurrentConditions(), fl.getBasicForecast(0), fl.getAlerts(), fl.getTimeZoneName()) :
                new QuickInfo(fl.getCurrentConditions(), null, null, fl.getTimeZoneName());
    }
    
    private void selectLocation(int id, double lat, double lon) {
        
        if (this.disposed)
            return;

        ForecastLoader previousLocation = this.currentLocation;
        this.selectedLocationId = id;
        
        // (0, 0) means no location and switches to the placeholder, even for a real fix at exactly
        // 0, 0.
        if (lat == 0 && lon == 0)
            currentLocation = defaultLocation;
        else {
            currentLocation = locationStates.get(id);
            if (currentLocation == null || isLocationMoved(currentLocation, lat, lon)) {
                if (currentLocation != null) {
                    double delta = Math.abs(currentLocation.latitude - lat) + Math.abs(currentLocation.longitude - lon);
                    Log.w("DbgLoc", String.format("Current: %1$.6f %2$.6f  New: %3$.6f %4$.6f (%5$g)", 
                            currentLocation.latitude, currentLocation.longitude,
                            lat, lon, delta));
                }
                currentLocation = new ForecastLoader(this, lat, lon);
                locationStates.put(id, currentLocation);
            }
        }
        
        // Refreshes and notifications happen only when the loader object changes, so re-selecting
        // the same unmoved location does nothing. The time zone is always refreshed; conditions
        // and forecast are refreshed only while requested.
        if (previousLocation != currentLocation) {
            if (currentConditionsRequested)
                currentLocation.refreshAll();
            if (forecastRequested)
                currentLocation.refreshBasic(RequestType.FULL);
            currentLocation.refreshTimeZone();
            notifyUpdateListeners();
        }
    }

    /**
     * Peg the fetcher to fetch current conditions data.
     */
    public void requestCurrentConditionsData() {
        if (this.disposed)
            return;
        // The flag stays set until cancelled, so later location switches refresh conditions too.
        this.currentConditionsRequested = true;
        currentLocation.refreshAll();
        notifyUpdateListeners();
    }
    
    /**
     * Discontinue fetching current conditions.
     */
    public void cancelCurrentConditionsData() {
        // This only clears the flag; fetches already started continue.
        this.currentConditionsRequested = false;
    }
    
    /**
     * Tell the fetcher to fetch forecast data.
     */
    public void requestForecastData() {
        if (this.disposed)
            return;
        this.forecastRequested = true;
        currentLocation.refreshBasic(RequestType.FULL);
        notifyUpdateListeners();
    }
    
    /**
     * Discontinue fetching forecast data.
     */
    public void cancelForecastData() {
        this.forecastRequested = false;
    }

    /**
     * Check if an update of the forecast is currently in progress.
     */
    public boolean isForecastUpdateInProgress() {
        // Progress is judged only by missing hourly data.
        return currentLocation.hasMissingHourly();
    }

    /**
     * Check if an update of current conditions is currently in progress.
     */
    public boolean isCurrentConditionsUpdateInProgress() {
        return currentLocation.needsCurrentUpdate()
                || currentLocation.hasMissingBasic(3);
    }

    /**
     * Whether a location query is in progress
     */
    public boolean isLocationQueryInProgress() {
        // Checks every tracked loader, not only the selected one, so loaders refreshed through
        // queryLocation also count.
        for (ForecastLoader fl : locationStates.values()) {
            if (fl.needsCurrentUpdate())
                return true;
            if (fl.hasMissingBasic(1))
                return true;
        }
        return false;
    }

    /**
     * Retrieve the hourly forecast for the given hourly position.
     * @param position Location into which to seek the forecast.
     */
    public ForecastHour getHourly(int position) {
        return currentLocation.getHourlyForecast(position);
    }

     /**
     * Retrieve the starting forecast time used by our hourly lookup table.
     */
    public Date getHourlyBaseTime() {
        return currentLocation.getForecastStart();
    }
    
    /**
     * Get the basic forecast data for the given day position.
     * @param dayPosition Position in the list of forecast days to seek.
     * @return The requested basic forecast data.
     */
    public BasicForecast getBasic(int dayPosition) {
        return this.currentLocation.getBasicForecast(dayPosition);
    }

    public BaronTextProducts.ZoneForecast.Forecast getZoneForecast(int dayPosition) {
        return this.currentLocation.getZoneForecast(dayPosition);
    }

    public CurrentConditions getCurrentConditions() {
        return currentLocation.getCurrentConditions();
    }

    public NWSAlerts getNWSAlerts() {
        return this.currentLocation.getAlerts();
    }

    public void setAlertsViewed() {
        this.currentLocation.snapshotAlerts();
    }

    public boolean checkAlertsViewed() {
        return this.currentLocation.checkAlertsChanged();
    }

    public String getTimeZone() {
        return this.currentLocation.getTimeZoneName();
    }

    /**
     * Query the temperature at the coordinates of the reporting station, for a report missing it.
     * @param loader The location state to update with the result.
     * @param conditions The current conditions lacking a temperature.
     */
    void queryPointTemperature(ForecastLoader loader, CurrentConditions conditions) {
        // Report, station and coordinates may each be null. The catch sends all of those cases to
        // the missing-coordinates branch.
        float[] coordinates = null;
        try {
            coordinates = conditions.report.station.coordinates;
        }
        catch (NullPointerException e) {
            // No report, station or coordinates
        }
        if (coordinates != null && coordinates.length == 2) {
            // Coordinates are stored longitude first: index 0 is longitude and index 1 is
            // latitude.
            double lat = coordinates[1];
            double lon = coordinates[0];
            Log.w("BaronWx:DataFetcher", String.format("Temperature is missing -- performing point query at %.6f, %.6f", lat, lon));
            this.taskGate.execute(new PointTemperatureTask(this, lat, lon, loader, conditions));
        }
        else
            Log.e("BaronWx:DataFetcher", "Station has no coordinates -- cannot query temperature");
    }

    /**
     * Look for a nearby report that includes weather, for a report missing it.
     * @param loader The location state to update with the result.
     * @param conditions The current conditions lacking weather.
     * @param report The original report, used if no better one is found.
     */
    void searchNearbyReports(ForecastLoader loader, CurrentConditions conditions, BaronTextProducts.Metar.Report report) {
        Log.w("BaronWx:DataFetcher", "Station didn't report weather -- checking for other reports");
        this.taskGate.execute(new RadiusMetarTask(this, loader, report, conditions));
    }

    /**
     * Compare two lists of alerts by text, code, type and end of validity.
     */
    static boolean alertsEqual(BaronTextProducts.NWSAlert[] alerts1, BaronTextProducts.NWSAlert[] alerts2) {
        // The comparison is order-sensitive: the same alerts in a different order count as
        // changed. Both arrays and all their elements must be non-null.
        if (alerts1.length != alerts2.length)
            return false;
        for (int i = 0; i < alerts1.length; i++) {
            BaronTextProducts.NWSAlert alert1 = alerts1[i];
            BaronTextProducts.NWSAlert alert2 = alerts2[i];
            if (!(objectsEqual(alert1.text, alert2.text) &&
                    objectsEqual(alert1.code, alert2.code) &&
                    objectsEqual(alert1.type, alert2.type) &&
                    objectsEqual(alert1.valid_end, alert2.valid_end)))
                return false;
        }
        return true;
    }

    private static final TimeZone utcZone = TimeZone.getTimeZone("UTC");

    /**
     * Formatter for dates in UTC time.
     */
    private static final EvenSimplerDateFormat dateFormat = new EvenSimplerDateFormat("yyyy-MM-DD", utcZone);

    /**
     * Build an XML-style time query constraint.
     * @param when The requested time to query.
     * @param lat Latitude to query the time applies to.
     * @param lon Longitude to query the time applies to.
     */
    static String xmlTimeQuery(Date when, double lat, double lon) {
        String dateTime = BaronTextProducts.xmlDateTimeFormat.format(when);
        // Locale.US keeps a dot as the decimal separator, so 35.5 is sent as 35.500000 in any
        // device locale.
        return String.format(Locale.US, "lat=%1$.6f&lon=%2$.6f&utc=%3$s", lat, lon, dateTime);
    }

    /**
     * Build a time query constraint with a UTC date.
     * @param when The requested time to query.
     * @param lat Latitude to query the time applies to.
     * @param lon Longitude to query the time applies to.
     */
    static String utcDateQuery(Date when, double lat, double lon) {
        String dateTime = dateFormat.format(when);
        return String.format(Locale.US, "lat=%1$.6f&lon=%2$.6f&utc=%3$s", lat, lon, dateTime);
    }

    static String radiusQuery(double lat, double lon) {
        return String.format(Locale.US, "lat=%1$.6f&lon=%2$.6f&within_radius=100&max_age=70", lat, lon);
    }

    static String xmlTimeQueryLatLonLast(Date when, double lat, double lon) {
        return String.format(Locale.US, "lat=%1$.6f&lon=%2$.6f&utc=%3$s", lat, lon,
                BaronTextProducts.xmlDateTimeFormat.format(when));
    }
    
    /**
     * Returns zoneinfo_name when present, otherwise a zone derived from timezone, or null if
     * neither is set.
     */
    static String resolveZoneinfoName(BaronTextProducts.UTCOffsetResult.Report report) {
        String zoneName = report.zoneinfo_name;
        if (zoneName != null)
            return zoneName;
        
        if (report.timezone == null)
            return null;
        
        zoneName = report.timezone;
        // Broad timezones to replace abbreviations like 'EST', 'MDT', etc.
        if (zoneName.length() == 3) {
            // Three-letter US abbreviations are mapped by their first letter, so EST and EDT both
            // give America/New_York. Unmatched ones such as GMT pass through unchanged, and
            // four-letter AK names become America/Anchorage.
            switch (zoneName.charAt(0)) {
            case 'E': zoneName = "America/New_York"; break;
            case 'C': zoneName = "America/Chicago"; break;
            case 'M': zoneName = "America/Denver"; break;
            case 'P': zoneName = "America/Los_Angeles"; break;
            case 'H': zoneName = "Pacific/Honolulu"; break;
            }
        }
        else if (zoneName.length() == 4 &&
                zoneName.charAt(0) == 'A' &&
                zoneName.charAt(1) == 'K')
            zoneName = "America/Anchorage";
        
        return zoneName;
    }

    /**
     * Build a query with just coordinates
     * @param lat Latitude to query the time applies to.
     * @param lon Longitude to query the time applies to.
     */
    static String coordinatesQuery(double lat, double lon) {
        return String.format(Locale.US, "lat=%1$.6f&lon=%2$.6f", lat, lon);
    }

    @Override
    public void onDeviceLocationChanged(Location location) {
        // The device fix drives selection only while id -1 is selected. Moves of 2000 m or less
        // (distanceTo is in meters) are ignored, and a null fix selects the placeholder. Outside
        // device mode the cached fix is cleared, so the first fix after switching back always
        // selects.
        if (this.selectedLocationId == -1) {
            if (this.deviceLocation == null || location == null || this.deviceLocation.distanceTo(location) > 2000.0) {
                if (location == null) {
                    selectLocation(-1, 0, 0);
                }
                else {
                    selectLocation(-1, location.getLatitude(), location.getLongitude());
                    Log.w("DbgLoc", String.format("New loc: %1$.6f %2$.6f", location.getLatitude(), location.getLongitude()));
                }
                this.deviceLocation = location;
            }
        }
        else
            this.deviceLocation = null;
    }

    @Override
    public void onSelectedLocationChanged(int locationID, double lat,
            double lon, String name) {
        selectLocation(locationID, lat, lon);
    }

    /**
     * Listener interface for asynchronously-broadcast events.
     */
    public interface UpdateListener {
        public void onUpdate();
    }

    public interface QueryableLocation {
        int getId();
        double getLatitude();
        double getLongitude();
    }

    public static class QuickInfo {
        public final CurrentConditions currentConditions;
        public final BasicForecast firstDayForecast;
        public final NWSAlerts nwsAlerts;
        public final String timeZone;

        public QuickInfo(CurrentConditions currentConditions_, BasicForecast firstDayForecast_, NWSAlerts alerts_, String timeZone_) {
            this.currentConditions = currentConditions_;
            this.firstDayForecast = firstDayForecast_;
            this.nwsAlerts = alerts_;
            this.timeZone = timeZone_;
        }
    }

    public static class BasicForecast {
        public int dateCode;
        public Date date;
        public BaronTextProducts.FDBasic.Report report;
    }

    /**
     * Encapsulation of current METAR conditions.
     */
    public static class CurrentConditions {
        /**
         * The current METAR report.
         */
        public BaronTextProducts.Metar.Report report;
        
        /**
         * The date of the current METAR conditions.
         */
        public Date date;
    }

    public static class ForecastHour {
        public Date date;
        
        public BaronTextProducts.NDFDHourly.Report report;
        
        // Position of this forecast hour.
        public int position;
    }

    /**
     * Encapsulation of NWS alerts data.
     */
    public static class NWSAlerts {
        /**
         * The date of the current alerts.
         */
        public Date date;
        
        /**
         * List of alerts.
         */
        public BaronTextProducts.NWSAlert alerts[];
    }

    /**
     * Structural representation of a time zone report.
     */
    public static class TimeZoneName {
        /**
         * Time zone name.
         */
        public String tzname;
        
        /**
         * Time offset from UTC of the report.
         */
        public int tzOffset;
        
        /**
         * Date of the report.
         */
        public Date date;
    }

    public static class ZoneForecastTable {
        public Date date;
        public SparseArray<BaronTextProducts.ZoneForecast.Forecast> fcst = null;
    }
}
