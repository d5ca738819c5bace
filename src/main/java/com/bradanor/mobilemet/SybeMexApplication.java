/*
 * Holds process-wide state for the app: display options, the selected forecast place, the live
 * device location, tab and popup routing, and the shared executor and web connector. onCreate
 * wires these up once per process, restores saved options, then selects either the saved place or
 * the current location, which notifies listeners such as the WeatherDataFetcher. Location updates
 * are counted per UpdateRequestSource, and each count change recomputes a mode (off, background or
 * foreground) and restarts the fused location client to match. Device fixes go through
 * onLocationChanged to the listeners and, when tracking is on, to a throttled upload task. Setters
 * that change a saved option write the full option set back through saveSettings.
 */
package com.bradanor.mobilemet;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.bradanor.android.AndroidBaronWebConnector;
import com.bradanor.webapi.BaronWebConnector;
import com.sybemex.bsalerts.bsalerts.AlertStorageManager;
import com.sybemex.bsalerts.bsalerts.NotificationsManager;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.stepleaderdigital.reveal.Reveal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/*
* All application-wide data should go here, to guarantee it will be initialized before any
* activities start.
 */
public class SybeMexApplication extends Application implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Set in onCreate, so getInstance returns null until the Application object has been created.
     */
    private static SybeMexApplication instance = null;

    /**
     * Only built in the foreground process; in the process whose name ends in ":bg" it stays null.
     */
    public SybeMexConfig config;
    MyPrefsDatabase prefsDatabase;
    private ScheduledThreadPoolExecutor executor;
    private WeatherDataFetcher weatherDataFetcher;
    BaronWebConnector baronWebConnector;

    /**
     * When true, selectedLatitude and selectedLongitude are taken from the device fix and
     * locationId is -1; when false they hold the place chosen through selectLocation.
     */
    private boolean usingCurrentLocation = true;
    private Location deviceLocation = null;
    private String locationName = null;
    private String country = null;
    private int locationId = -1;
    private double selectedLatitude;
    private double selectedLongitude;

    /**
     * A one-shot pan request: set by setMapPanDestination and cleared when isMapAutoPanRequested
     * reads it.
     */
    private boolean mapAutoPanRequested = false;
    private double mapAutoPanLat;
    private double mapAutoPanLon;
    /**
     * One flag covers both the single alert point and the alertLocations array; clearAlertLocation
     * resets only the flag and leaves the stored coordinates in place.
     */
    private boolean alertLocationSet = false;
    private double alertLat;
    private double alertLon;
    private LatLng[] alertLocations = null;

    private Handler mainHandler = new Handler();
    private boolean useMetric = false;
    private boolean useSatellite = false;
    private boolean showLegends = true;
    private boolean checkForUpdates = true;
    private int selectedProduct = -1;
    private int tabIndex;
    private String tabView;
    private SybeMexApplication.OnTabRequestHandler tabRequestHandler = null;
    /**
     * While true, notifyDeviceLocation starts no further location upload.
     */
    boolean saftnetUpdatePending = false;
    private int saftnetID = -1;
    private final ArrayList<SybeMexApplication.OnLocationChangeListener> locationChangeListeners = new ArrayList<>();
    private boolean paused = true;
    private SybeMexApplication.OnPushNotificationHandler pushNotificationHandler = null;
    /**
     * One counter per UpdateRequestSource, indexed by ordinal; updateLocationRequests treats any
     * count above zero as an active request.
     */
    private final int[] requestCounts = new int[SybeMexApplication.UpdateRequestSource.values().length];
    /**
     * The mode the location client is currently running in, compared against the recomputed mode
     * so the client is restarted only on a real change.
     */
    private int locationUpdateMode = LocationMode.OFF;
    private SybeMexApplication.UpdateFrequency locationUpdateFrequency = SybeMexApplication.UpdateFrequency.LOW;
    private boolean locationTrackingEnabled = false;
    private final Util.ProgressBarManager progressBarManager = new Util.ProgressBarManager();

    private AlertConfiguration alertConfiguration = null;

    /**
     * Requests made while paused are parked here and replayed by unpause; -1 in
     * pendingPopupMessage means nothing is waiting.
     */
    private SybeMexApplication.TabType pendingTab = null;
    private int pendingPopupMessage = -1;
    private boolean deviceInfoSent = false;
    private HashMap<String, Typeface> fontCache = new HashMap<>();

    Location lastSaftnetLocation = null;
    long lastSaftnetTime = 0;
    /**
     * Zero means no cookie has been adopted yet by checkTabHostCookie.
     */
    private int tabHostCookie = 0;
    private Object accessKeyLock = new Object();
    private boolean accessKeyUpdating = false;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;

    @Override
    public void onCreate() {
        // start Flurry
        super.onCreate();
        // The analytics agent is initialised right after super.onCreate, before any other setup.
        FlurryAgent.init(this, getString(R.string.flurry_app_id));

        instance = this;

        // Finds this process's name by matching its pid among the running app processes; if none
        // matches, the name stays empty.
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                processName = processInfo.processName;
                break;
            }
        }

        // The text after ':' in the process name is the channel: a name ending in ":bg" gives "bg"
        // and a background start, while a name with no ':' gives "" and a foreground start.
        int index = processName.indexOf(':');
        String channel = "";
        if (index != -1)
            channel = processName.substring(index + 1);
        boolean background = channel.equals("bg");

        Log.i("BaronWx:App", String
                .format("App created (%s)", background ? "background" : "foreground"));
        prefsDatabase = new MyPrefsDatabase(this);
        // Core pool of 12 threads, shared by the data fetcher and by tasks started through
        // Util.executeTask.
        executor = new ScheduledThreadPoolExecutor(12);

        if (!background) {
            SharedPreferences alertPrefs = getSharedPreferences("AlertConfiguration",
                    MODE_PRIVATE);
            // The location service is started only if the saved alert configuration is enabled.
            if (alertPrefs.getBoolean("enabled", false))
                startService(new Intent(this, LocationUpdateService.class));
            config = new SybeMexConfig();
            config.refreshDynamicUI(this);
            Log.d("SybeMexConfig", "Initialize Configuration");
        }
        // The image lookup table is loaded before the fetcher exists, so it is ready before any
        // weather data arrives.
        WeatherImageLookupTable.load(getResources(), getPackageName());
        baronWebConnector = createWebConnector();
        weatherDataFetcher = new WeatherDataFetcher(baronWebConnector, executor, mainHandler, this);
        // The fetcher is registered before the location is restored below, so it receives that
        // first onSelectedLocationChanged call.
        locationChangeListeners.add(weatherDataFetcher);
        NotificationsManager notificationsManager = NotificationsManager.getInstance(this);
        notificationsManager.setAppKey(getString(R.string.bsalerts_app_key));
        notificationsManager.setSharedSecret(getString(R.string.bsalerts_shared_secret));
        notificationsManager.setGcmProjectNumber(getString(R.string.gcm_project_number));
        AlertStorageManager.getInstance(this);

        String serverId = getString(R.string.server_id);
        String alertCredentialsKey = getString(R.string.oldBaronKeystoreKey);

        tabView = getSharedPreferences("settings", MODE_PRIVATE).getString("active-tab",
                SybeMexApplication.TabType.STD_CURRENT_CONDITIONS.toString());

        MyPrefsDatabase.Options options = prefsDatabase.getOptions();
        useMetric = options.useMetric;
        tabIndex = options.tabIndex;
        useSatellite = options.useSatellite;
        selectedProduct = options.selectedProduct;
        showLegends = options.showLegends;
        // gpsMode is stored as an UpdateFrequency ordinal, so 0, 1 and 2 map to LOW, MEDIUM and
        // HIGH; a value outside that range throws here.
        locationUpdateFrequency = SybeMexApplication.UpdateFrequency.values()[options.gpsMode];

        // A missing index (-1) or name falls back to the device location. Either path passes
        // false, so no map pan is queued at startup, and it also re-saves the options and
        // recomputes location requests, which stay off because all counts are still zero.
        if (options.placeIndex == -1 || options.placeName == null)
            selectCurrentLocation(false);
        else
            selectLocation(options.placeIndex, options.placeName, options.placeLatitude,
                    options.placeLongitude, options.placeCountry, false);

        MyPrefsDatabase.AlertCredentials cred = prefsDatabase.getAlertCredentials(serverId,
                alertCredentialsKey);
        // A stored saftnetId lets notifyDeviceLocation upload positions; without credentials it
        // stays -1 and uploads are skipped.
        if (cred != null)
            saftnetID = cred.saftnetId;

        // register for push notifications
        registerDeviceToken(null);

        String revealApiKey = getString(R.string.reveal_api_key);
        // Reveal is started only when a non-empty API key is configured.
        if (revealApiKey != null && revealApiKey.length() > 0) {
            Reveal reveal = Reveal.getInstance();
            reveal.setAPIKey(revealApiKey);
            reveal.start(this);
        }
    }

    /**
     * Swaps a fresh PrefsAuthStore into the existing connector so requests pick up keys that were
     * just regenerated in preferences; before the connector exists it does nothing.
     */
    public void refreshWebApiForNewAuthKeys() {
        if (baronWebConnector != null) {
            String defaultAuthKey = getString(R.string.bsalerts_app_key);
            String defaultAuthKeySecret = getString(R.string.bsalerts_shared_secret);
            String serverId = getString(R.string.server_id);
            baronWebConnector.setAuthStore(new PrefsAuthStore(this, serverId, defaultAuthKey));
        }
    }

    /**
     * Builds the connector from server resources and a user agent shaped like "<app
     * name>/<versionName> Android/<release> <manufacturer>/<model>", using "Unknown" when the
     * package info can't be read.
     */
    private BaronWebConnector createWebConnector() {
        String defaultAuthKey = getString(R.string.bsalerts_app_key);
        String defaultAuthKeySecret = getString(R.string.bsalerts_shared_secret);
        String serverId = getString(R.string.server_id);
        String serverMobileUrl = getString(R.string.server_mobile);
        String serverMobileSecureUrl = getString(R.string.server_mobile_secure);
        String serverGeneralUrl = getString(R.string.server_g2);
        String serverTextProducts = getString(R.string.server_textproducts);
        StringBuilder sb = new StringBuilder(getString(R.string.app_name)).append("/");
        try {
            sb.append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ex) {
            sb.append("Unknown");
        }
        sb.append(" Android").append("/").append(Build.VERSION.RELEASE).append(" ")
                .append(Build.MANUFACTURER).append("/").append(Build.MODEL);
        String userAgent = sb.toString();
        // In onCreate this runs before any location client is built, so at that point the call
        // sends nothing.
        sendLocationRequest();

        return new AndroidBaronWebConnector(new PrefsAuthStore(this, serverId, defaultAuthKey),
                serverId, serverMobileUrl, serverMobileSecureUrl, serverGeneralUrl, serverTextProducts,
                defaultAuthKey, defaultAuthKeySecret, userAgent);
    }

    /**
     * Regenerates the access key only if the stored key still equals updateIfMatches. After the
     * first caller replaces the key, later callers that pass the old key find no match and skip
     * the work. The new pair goes to the connector and then to NotificationsManager: a server-side
     * update with success and failure handlers when logged in, otherwise just the locally stored
     * values.
     */
    public void resetAccessKey(String updateIfMatches) {

        String defaultAuthKey = getString(R.string.bsalerts_app_key);
        String serverId = getString(R.string.server_id);

        final Pair<String, String> auth = getPrefsDatabase().getAuth(serverId, defaultAuthKey);
        if (updateIfMatches.equals(auth.first)) {
            if (!accessKeyUpdating) {
                synchronized (accessKeyLock) {
                    accessKeyUpdating = true;
                    // retrieve a new PAIR of accessKey and shared secret key pairings
                    getPrefsDatabase().generateNewAuthKeys(defaultAuthKey, serverId);
                    final Pair<String, String> newAuth = getPrefsDatabase().getAuth(serverId, defaultAuthKey);
                    refreshWebApiForNewAuthKeys();
                    Log.e("BaronWx:App", "ACCESS KEY UPDATED: " + auth.first + " to " + newAuth.first);
                    if (NotificationsManager.getInstance(getApplicationContext()).isLoggedIn()) {
                        NotificationsManager.getInstance(getApplicationContext()).updateAccessKeys(newAuth.first, newAuth.second,
                                new AccessKeyUpdateSuccessHandler(this), new AccessKeyUpdateFailureHandler(this));
                    } else {
                        NotificationsManager.getInstance(getApplicationContext()).setSharedAccessKey(newAuth.first);
                        NotificationsManager.getInstance(getApplicationContext()).setSharedAccessKeySecret(newAuth.second);
                    }
                    accessKeyUpdating = false;
                }
            }
        }
    }


    public static SybeMexApplication getInstance() {
        return instance;
    }

    /**
     * Runs a GcmRegistrationTask on the shared executor; callback may be null, as in onCreate.
     */
    void registerDeviceToken(final Refreshable callback) {

        String serverId = getString(R.string.server_id);
        String alertCredentialsKey = getString(R.string.oldBaronKeystoreKey);
        getPrefsDatabase().getAlertCredentials(serverId, alertCredentialsKey);

        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        GcmRegistrationTask task = new GcmRegistrationTask(this, gcm, this, callback);
        Util.executeTask(getExecutor(), task);
    }


    /**
     * Writes every option at once, so each setter persists the whole current state, and the active
     * tab separately under "active-tab"; commit writes synchronously.
     */
    private void saveSettings() {
        prefsDatabase.setOptions(useMetric, tabIndex, locationId, useSatellite, selectedProduct,
                showLegends, locationUpdateFrequency.ordinal());
        SharedPreferences.Editor editor = getSharedPreferences("settings", MODE_PRIVATE).edit();
        editor.putString("active-tab", tabView);
        editor.commit();
    }

    public boolean getUseMetric() {
        return useMetric;
    }

    public void setUseMetric(boolean useMetric) {
        this.useMetric = useMetric;
        saveSettings();
    }

    public boolean getCheckForUpdates() {
        return checkForUpdates;
    }

    public void setCheckForUpdates(boolean checkForUpdates) {
        this.checkForUpdates = checkForUpdates;
    }

    public int getSelectedProduct() {
        return selectedProduct;
    }

    /**
     * Writes only when the product actually changes, which avoids redundant saves.
     */
    public void setSelectedProduct(int productId) {
        if (productId != selectedProduct) {
            selectedProduct = productId;
            saveSettings();
        }
    }

    public boolean getUseSatellite() {
        return useSatellite;
    }

    public void setUseSatellite(boolean useSatellite) {
        this.useSatellite = useSatellite;
        saveSettings();
    }

    public boolean getShowLegends() {
        return showLegends;
    }

    public void setShowLegends(boolean showLegends) {
        this.showLegends = showLegends;
        saveSettings();
    }

    public String getTabView() {
        return tabView;
    }

    public void setTabView(String tabView) {
        this.tabView = tabView;
        saveSettings();
    }

    public ScheduledThreadPoolExecutor getExecutor() {
        return executor;
    }

    public WeatherDataFetcher getWeatherDataFetcher() {
        return weatherDataFetcher;
    }

    public BaronWebConnector getBaronWebConnector() {
        return baronWebConnector;
    }

    public MyPrefsDatabase getPrefsDatabase() {
        return prefsDatabase;
    }

    public Location getDeviceLocation() {
        return deviceLocation;
    }

    /**
     * Called by the fused location client. The fix is stored first so listeners and
     * getDeviceLocation see the same value.
     */
    @Override
    public void onLocationChanged(Location location) {
        deviceLocation = location;
        if (deviceLocation != null) {
            Log.i("BaronWx:App", String.format("Loc: %1$.06f %2$.06f", location.getLatitude(),
                    location.getLongitude()));
        }
        notifyDeviceLocation();
    }

    /**
     * Listeners hear of every fix. An upload is then considered only when tracking is on, no
     * upload is pending and an account id exists.
     */
    private void notifyDeviceLocation() {
        if (deviceLocation != null) {
            for (SybeMexApplication.OnLocationChangeListener listener : locationChangeListeners)
                listener.onDeviceLocationChanged(deviceLocation);
            final Location loc = deviceLocation;
            if (locationTrackingEnabled && !saftnetUpdatePending && saftnetID != -1 && loc != null) {
                final long now = System.currentTimeMillis();
                boolean send = true;
                // The throttle skips an upload when the device has moved under 600 m and the last
                // upload is under an hour old. For example, 450 m after 20 minutes is skipped,
                // while 450 m after 70 minutes or 800 m after 5 minutes is sent. With no earlier
                // upload location, the fix is always sent.
                if (lastSaftnetLocation != null) {
                    float distance = loc.distanceTo(lastSaftnetLocation);
                    int ageMilli = (int) (now - lastSaftnetTime);
                    if (distance < 600.0f && ageMilli < 60 * 60 * 1000) {
                        Log.i("BaronWx:App",
                                String.format("Not sending loc to server (dist = %.1f m, age = %d sec)", distance, ageMilli / 1000));
                        send = false;
                    }
                }
                if (send) {
                    // Marked pending before the task starts, so fixes that arrive meanwhile don't
                    // start a second upload.
                    saftnetUpdatePending = true;
                    final int accountId = saftnetID;
                    new SaftnetLocationUploadTask(this, accountId, now).execute(loc);
                }
            }
        }
    }

    public boolean isUsingCurrentLocation() {
        return usingCurrentLocation;
    }

    public String getLocationName() {
        return locationName;
    }

    public int getLocationID() {
        return locationId;
    }

    public String getCountry() {
        return country;
    }

    public double getSelectedLatitude() {
        return selectedLatitude;
    }

    public double getSelectedLongitude() {
        return selectedLongitude;
    }

    /**
     * Stores a one-shot pan target; the map side consumes it through isMapAutoPanRequested.
     */
    public void setMapPanDestination(double lat, double lon) {

        mapAutoPanRequested = true;
        mapAutoPanLat = lat;
        mapAutoPanLon = lon;
    }

    /**
     * Reads the pan flag without clearing it, unlike isMapAutoPanRequested.
     */
    public boolean getIsMapAutoPanRequested() {
        return mapAutoPanRequested;
    }

    /**
     * Reads and clears in one call, so each pan request is acted on once.
     */
    public boolean isMapAutoPanRequested() {
        boolean requested = mapAutoPanRequested;
        mapAutoPanRequested = false;
        return requested;
    }

    public double getMapAutoPanLat() {
        return mapAutoPanLat;
    }

    public double getMapAutoPanLon() {
        return mapAutoPanLon;
    }

    public LatLng[] getAlertLocations() {
        return alertLocations;
    }

    public double getAlertLat() {
        return alertLat;
    }

    public double getAlertLon() {
        return alertLon;
    }

    public void setAlertLocations(LatLng[] locations) {
        alertLocationSet = true;
        alertLocations = locations;

    }

    public void setAlertLocation(double lat, double lon) {
        alertLocationSet = true;
        alertLat = lat;
        alertLon = lon;
    }

    public void clearAlertLocation() {
        alertLocationSet = false;
    }

    public boolean isAlertLocationSet() {
        return alertLocationSet;
    }

    /**
     * Fields are updated before listeners are notified, so a listener calling the getters sees the
     * new place. Settings are then saved, and location requests are recomputed because leaving
     * current-location mode can drop the background mode that LANDING_PAGE or TABHOST requests
     * relied on.
     */
    public void selectLocation(int id, String name, double latitude, double longitude,
            String countryCode, boolean panMap) {

        usingCurrentLocation = false;
        locationName = name;
        locationId = id;
        selectedLatitude = latitude;
        selectedLongitude = longitude;
        this.country = countryCode;

        if (panMap)
            setMapPanDestination(latitude, longitude);

        for (SybeMexApplication.OnLocationChangeListener listener : locationChangeListeners)
            listener.onSelectedLocationChanged(id, latitude, longitude, name);
        saveSettings();
        updateLocationRequests();
    }

    /**
     * Without a device fix the selection becomes 0,0 and no pan is queued. Listeners get id -1 and
     * a null name, which marks the current-location selection.
     */
    public void selectCurrentLocation(boolean panMap) {
        usingCurrentLocation = true;
        if (deviceLocation == null) {
            selectedLatitude = 0;
            selectedLongitude = 0;
        } else {
            selectedLatitude = deviceLocation.getLatitude();
            selectedLongitude = deviceLocation.getLongitude();
        }
        locationName = null;
        locationId = -1;
        country = null;

        if (panMap && deviceLocation != null)
            setMapPanDestination(selectedLatitude, selectedLongitude);

        for (SybeMexApplication.OnLocationChangeListener listener : locationChangeListeners)
            listener.onSelectedLocationChanged(locationId, selectedLatitude, selectedLongitude,
                    null);
        saveSettings();
        updateLocationRequests();
    }

    public boolean connectionsOpen() {
        return true;
    }

    public boolean isDeviceInfoSent() {
        return deviceInfoSent;
    }

    public void deviceInfoSent() {
        deviceInfoSent = true;
    }

    /**
     * A new handler always starts paused, so tab and popup requests are buffered until unpause.
     */
    public void setTabRequestHandler(SybeMexApplication.OnTabRequestHandler handler) {
        tabRequestHandler = handler;
        paused = true; // always start paused
    }

    public void setPushNotificationHandler(SybeMexApplication.OnPushNotificationHandler handler) {
        pushNotificationHandler = handler;
    }

    /**
     * Returns false only when no handler is set. While paused, only the latest tab is kept, and a
     * later request overwrites an earlier one.
     */
    public boolean requestTab(SybeMexApplication.TabType tab) {
        boolean success = false;
        if (tabRequestHandler != null) {
            if (paused)
                pendingTab = tab;
            else
                tabRequestHandler.onTabRequested(tab);
            success = true;
        }
        return success;
    }

    /**
     * The message is parked whenever it can't be delivered, even with no handler, and false is
     * returned. Only the most recent message is kept.
     */
    public boolean requestPopupMessage(int messageId) {
        boolean success = false;
        if (tabRequestHandler != null && !paused) {
            tabRequestHandler.onPopupMessageRequested(messageId);
            success = true;
        } else {
            // Message will be sent once the app is resumed and the tabhost is
            // active again
            pendingPopupMessage = messageId;
        }
        return success;
    }

    public boolean isTabHostRunning() {
        return tabRequestHandler != null;
    }

    /**
     * Posts through the main-thread Handler, so the tab request runs on the UI thread after
     * delayMillis.
     */
    public void requestTabDelayed(final SybeMexApplication.TabType tab, int delayMillis) {
        mainHandler.postDelayed(new DelayedTabRequest(this, tab), delayMillis);
    }

    public void addLocationChangeListener(SybeMexApplication.OnLocationChangeListener listener) {
        locationChangeListeners.add(listener);
    }

    public void removeLocationChangeListener(SybeMexApplication.OnLocationChangeListener listener) {
        locationChangeListeners.remove(listener);
    }

    public void setSaftnetID(int id) {
        saftnetID = id;
    }

    public int getSaftnetID() {
        return saftnetID;
    }

    public void pause() {
        paused = true;
    }

    /**
     * Clears paused first so the replayed calls deliver directly. Both pending values are then
     * reset, whatever the outcome of the replay.
     */
    public void unpause() {
        paused = false;
        if (pendingTab != null) {
            requestTab(pendingTab);
            pendingTab = null;
        }
        if (pendingPopupMessage != -1) {
            requestPopupMessage(pendingPopupMessage);
            pendingPopupMessage = -1;
        }
    }

    /**
     * Returns whether a handler was present to receive the notification.
     */
    public boolean notifyPushNotificationHandler() {
        if (pushNotificationHandler != null) {
            pushNotificationHandler.onPushNotification();
            return true;
        }
        return false;
    }

    /**
     * Picks the strongest mode any active source needs. A map view or UGC request forces
     * FOREGROUND. A service request with tracking enabled, or a landing page or tab host request
     * while using the current location, gives BACKGROUND. Anything else is OFF. For example, one
     * LANDING_PAGE request with a saved place selected gives OFF. The client is restarted only if
     * the mode differs from the current one.
     */
    private void updateLocationRequests() {
        int requestMode = LocationMode.OFF;
        if (requestCounts[SybeMexApplication.UpdateRequestSource.MAPVIEW.ordinal()] > 0) {
            requestMode = LocationMode.FOREGROUND;
        } else if (requestCounts[SybeMexApplication.UpdateRequestSource.UGC.ordinal()] > 0) {
            requestMode = LocationMode.FOREGROUND;
        } else if ((requestCounts[SybeMexApplication.UpdateRequestSource.SERVICE.ordinal()] > 0 &&
                locationTrackingEnabled)
                || (usingCurrentLocation && (requestCounts[SybeMexApplication.UpdateRequestSource.LANDING_PAGE
                .ordinal()] > 0 || requestCounts[SybeMexApplication.UpdateRequestSource.TABHOST.ordinal()] > 0))) {
            requestMode = LocationMode.BACKGROUND;
        }
        if (requestMode != locationUpdateMode) {
            stopLocationUpdates();
            startLocationUpdates(requestMode);
        }
    }

    /**
     * Calls to requestLocationUpdates and cancelLocationUpdates should be paired per source. An
     * extra cancel drives the count below zero, which still reads as inactive but absorbs the next
     * request.
     */
    public void requestLocationUpdates(SybeMexApplication.UpdateRequestSource source) {
        ++requestCounts[source.ordinal()];
        updateLocationRequests();
    }

    public void cancelLocationUpdates(SybeMexApplication.UpdateRequestSource source) {
        --requestCounts[source.ordinal()];
        updateLocationRequests();
    }

    public SybeMexApplication.UpdateFrequency getLocationUpdateFrequency() {
        return locationUpdateFrequency;
    }

    /**
     * Restarts the client in its current mode so the new interval takes effect. If the mode is
     * OFF, both calls do nothing and only the saved value changes. Frequency only affects the
     * background interval.
     */
    public void setLocationUpdateFrequency(SybeMexApplication.UpdateFrequency locationUpdateFrequency) {
        if (locationUpdateFrequency != this.locationUpdateFrequency) {
            this.locationUpdateFrequency = locationUpdateFrequency;
            saveSettings(); // save selected freq in DB
            int requestMode = locationUpdateMode;
            stopLocationUpdates();
            startLocationUpdates(requestMode);
        }
    }

    /**
     * Disconnecting the client ends its updates. The client object is kept so startLocationUpdates
     * can reconnect it, and the mode is reset to OFF.
     */
    private void stopLocationUpdates() {
        if (locationUpdateMode != LocationMode.OFF) {
            if (googleApiClient != null && googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
            locationRequest = null;
            locationUpdateMode = LocationMode.OFF;
            Log.i("BaronWx:App", "Stopping location updates");
        }
    }

    private void startLocationUpdates(int requestMode) {
        if (requestMode != LocationMode.OFF) {
            // FOREGROUND uses high accuracy every minute. BACKGROUND uses low power every 7
            // minutes for LOW, 5 for MEDIUM and 3 for HIGH; HIGH gives 3 * 60 * 1000 = 180000 ms.
            SybeMexApplication.UpdateFrequency freq = locationUpdateFrequency;

            int minutes;
            int locationAccuracy;
            if (requestMode == LocationMode.FOREGROUND) {
                minutes = 1;
                locationAccuracy = LocationRequest.PRIORITY_HIGH_ACCURACY;
            } else {
                locationAccuracy = LocationRequest.PRIORITY_LOW_POWER;
                minutes = 7;
                if (freq == SybeMexApplication.UpdateFrequency.HIGH)
                    minutes = 3;
                else if (freq == SybeMexApplication.UpdateFrequency.MEDIUM)
                    minutes = 5;
            }

            // The client is built once, and connected again after stopLocationUpdates disconnected
            // it. connect() is asynchronous, so the request below is sent only if the client is
            // already connected.
            if (googleApiClient == null) {
                googleApiClient = new GoogleApiClient.Builder(this)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            }
            googleApiClient.connect();


            locationRequest = LocationRequest.create();
            locationRequest.setPriority(locationAccuracy);
            locationRequest.setInterval(minutes * 60 * 1000);
            // fastest cooldown
            locationRequest.setFastestInterval(60000);
            sendLocationRequest();
            // The mode is recorded even if the request is still waiting for onConnected to send
            // it.
            locationUpdateMode = requestMode;
        }
    }

    /**
     * Called both right after building the request and from onConnected, so the request is sent
     * once both a connected client and a request exist. The logged interval is whole minutes, so
     * 300000 ms shows as 5.
     */
    private void sendLocationRequest() {
        if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
            Log.i("BaronWx:App",
                    String.format("Requesting location updates: %s precision, %d minutes",
                            locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ?
                                    "high" : "low",
                            (int) (locationRequest.getInterval() / 60000)));
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    /**
     * Recomputes the mode because tracking decides whether SERVICE requests count.
     */
    public void setLocationTrackingEnabled(boolean locationTrackingEnabled) {
        this.locationTrackingEnabled = locationTrackingEnabled;
        updateLocationRequests();
    }

    /**
     * True only with a connected client and at least one known fix.
     */
    public boolean isLocationProviderEnabled() {
        return (googleApiClient != null && googleApiClient.isConnected() && deviceLocation != null);
    }

    public Util.ProgressBarManager getProgressBarManager() {
        return progressBarManager;
    }

    /**
     * Built on first use, so the location-provider state passed in is the one at that first call.
     */
    public AlertConfiguration getAlertConfiguration() {
        if (alertConfiguration == null) {
            alertConfiguration = new AlertConfiguration(this, baronWebConnector,
                    isLocationProviderEnabled());
        }
        return alertConfiguration;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // App class listener implementations for the location client interfaces
        Log.e("BaronWx:App", "!");
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Once connected with google play services, use the last known location
        // if no device location is known yet
        if (deviceLocation == null) {
            // getLastLocation can return null, in which case deviceLocation stays null and
            // notifyDeviceLocation does nothing.
            Location loc = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            deviceLocation = loc;
            if (deviceLocation != null) {
                Log.i("BaronWx:App", String.format("Last loc: %1$.06f %2$.06f", loc.getLatitude(),
                        loc.getLongitude()));
            }
            notifyDeviceLocation();
        }
        Log.i("BaronWx:App", "Location client connected");
        // Sends the request that startLocationUpdates built while the client was still connecting.
        sendLocationRequest();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // unused listener implementation
    }

    /**
     * Fonts are cached by asset name. A failed load returns Typeface.DEFAULT without caching it,
     * so the asset is tried again on the next call.
     */
    public Typeface getFont(String name) {
        Typeface result;
        try {
            if (fontCache.containsKey(name))
                return fontCache.get(name);
            result = Typeface.createFromAsset(getAssets(), name);
            if (result != null)
                fontCache.put(name, result);
            else {
                result = Typeface.DEFAULT;
            }
        } catch (Exception ex) {
            result = Typeface.DEFAULT;
        }
        return result;
    }

    /**
     * Each call hands out a new cookie: 1, then 2, and so on.
     */
    public int getTabHostCookie() {
        return ++tabHostCookie;
    }

    /**
     * The first non-zero check adopts its value; after that only a matching value passes. For
     * example, after adopting 1, checkTabHostCookie(2) returns false.
     */
    public boolean checkTabHostCookie(int value) {
        if (tabHostCookie == 0)
            tabHostCookie = value;
        else if (value != tabHostCookie)
            return false;
        return true;
    }

    public enum TabType {

        STD_MAP, STD_CURRENT_CONDITIONS, STD_FORECAST, STD_ALERTS, STD_WEB, STD_EXTWEB, STD_TILES, STD_RSS, STD_WEATHER, STD_MEDIA, STD_UGC, STD_RSS_ARTICLE, STD_TWITTER

    }

    /**
     * Ordinals are persisted as gpsMode, so reordering these constants changes how saved settings
     * are read.
     */
    public enum UpdateFrequency {
        LOW, MEDIUM, HIGH
    }

    /**
     * Ordinals index requestCounts, and the array is sized from values().length.
     */
    public enum UpdateRequestSource {

        SERVICE, LANDING_PAGE, TABHOST, UGC, MAPVIEW

    }

    /**
     * onDeviceLocationChanged fires only for non-null fixes. onSelectedLocationChanged fires for
     * both place and current-location selections.
     */
    public abstract interface OnLocationChangeListener {

        public abstract void onDeviceLocationChanged(Location deviceLocation);

        public abstract void onSelectedLocationChanged(int locationId, double latitude, double longitude, String locationName);

    }

    public abstract interface OnPushNotificationHandler {

        public abstract void onPushNotification();

    }

    /**
     * Calls arrive only while unpaused; earlier requests are replayed by unpause.
     */
    public abstract interface OnTabRequestHandler {

        public abstract void onTabRequested(SybeMexApplication.TabType selectedTab);

        public abstract void onPopupMessageRequested(int messageId);

    }
}
