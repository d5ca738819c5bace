/*
 * Keeps the app's alert-subscription state (access keys, subscriber id, device token, stored
 * locations and alert-type choices) in one process-wide instance, persists it as JSON in shared
 * preferences, and talks to the alert servers over signed HTTP requests. Each server call builds
 * its URL from a configured host plus the current access key, appends the ts/sig pair from
 * signQuery, runs a JsonRequestTask asynchronously and reports through CompletionHandler
 * callbacks. When a response carries the invalid-access-key error code, the call provisions a
 * fresh key pair, rotates it on the server and then replays itself with the same handlers.
 * Multi-step flows such as activeAndRegister, migrateFromPhase1ToPhase2 and addAllDefaultLocation
 * chain these calls through nested handlers, so each step starts only after the previous one
 * succeeded. The fused location client feeds the "mobile" location, which is pushed to the server
 * once it has moved far enough.
 */
package com.sybemex.bsalerts.bsalerts;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance is registered in the constructor as the Play services connection callback, the
 * connection-failure listener and the location listener, so connection events and position fixes
 * all land on this object's state.
 */
public class NotificationsManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Name under which the device's own position is kept in locations; onLocationChanged,
     * initLocation, enabledCurrentLocation and getNonMobileLocations all find that entry by this
     * exact name.
     */
    public static String kMobileLocationName = "mobile";
    /**
     * Value of a response's error_code that isInvalidAccessKeyError treats as a rejected access
     * key; a match triggers key regeneration and a replay of the request, unless regeneration is
     * switched off in UniversalSettings.
     */
    public static long kINVALID_ACCESS_KEY_ERROR_CODE = 800103;

    /**
     * Created lazily by getInstance; every later caller shares this object and all the mutable
     * state below.
     */
    private static NotificationsManager instance = null;

    /**
     * Sent as application_appkey and substituted for "{appkey}" in authUrl when keys are
     * provisioned.
     */
    String appKey;
    /**
     * Subscriber id assigned by register; every subscriber path built below embeds it, so those
     * calls need register to have run first.
     */
    String subscriptionId;
    /**
     * GCM registration token, filled in asynchronously by setGcmProjectNumber; ping does nothing
     * while it is null.
     */
    String deviceToken;
    /**
     * Secret behind signingMac; whenever it changes the Mac must be rebuilt, which
     * setSharedAccessKeySecret and provisionAccessKeys both do.
     */
    String sharedAccessKeySecret;
    /**
     * Appears twice in each signed request: as a path segment of the URL and inside the signed
     * message, so both must use the same value.
     */
    String sharedAccessKey;
    /**
     * Phase-1 key, used only by the migration requests that go through signQueryWithOldKey.
     */
    String oldSharedAccessKey;
    private String oldSharedAccessKeySecret;
    /**
     * Sent to the auth endpoint as open_shared_key_secret when a key pair is provisioned.
     */
    String sharedSecret;
    String gcmProjectNumber;
    /**
     * One Mac reused for every signature; doFinal resets it after each use, so consecutive
     * signatures don't mix.
     */
    private Mac signingMac = null;
    /**
     * Becomes true only when activate succeeds and false only when deactivate succeeds (or through
     * the setter); ping reports it as the subscriber status.
     */
    boolean loggedIn = false;
    /**
     * Raised by each call that changes server-side state, before its request goes out, and cleared
     * only through setDirty.
     */
    boolean dirty = false;
    private Mac oldSigningMac = null;
    /**
     * Must end with "/", since the phase-1 requests append the old key directly to it.
     */
    String phase1AlertsUrl;

    private Context context;

    /**
     * Queue filled by addDefaultLocation and drained from the front by addAllDefaultLocation.
     */
    private ArrayList<PendingLocation> defaultLocations;
    private String secureAlertsUrl;
    private String alertsUrl;
    private String authUrl;

    private String apiUrl;
    private String geocodeUrl;

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private Location lastLocation;

    /**
     * Holds the application context rather than the caller's, so the shared instance does not keep
     * an activity alive; the context passed on later calls is ignored.
     */
    public static NotificationsManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationsManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads the server hosts, restores saved state, then starts the location client; location
     * updates begin only later, in onConnected.
     */
    public NotificationsManager(Context context) {
        this.context = context;
        this.defaultLocations = new ArrayList<PendingLocation>();

        // the hosts are settings of the app (res/values/servers.xml)
        this.phase1AlertsUrl = context.getString(R.string.bsalerts_phase1_alerts_url);
        this.authUrl = context.getString(R.string.bsalerts_auth_url);
        this.alertsUrl = context.getString(R.string.bsalerts_alerts_url);
        this.secureAlertsUrl = context.getString(R.string.bsalerts_secure_alerts_url);
        this.apiUrl = context.getString(R.string.bsalerts_api_url);
        this.geocodeUrl = context.getString(R.string.bsalerts_geocode_url);

        // Created before load() runs, so both maps are non-null even when nothing is stored and
        // load() restores nothing.
        this.locations = new HashMap<String, StnLocation>();
        this.alertTypeStates = new HashMap<String, Boolean>();
        this.load();

        // Always true for a new object; the builder wires this instance in as every callback, and
        // connect() returns at once, with the result arriving through onConnected or
        // onConnectionFailed.
        if (this.googleApiClient == null) {
            this.googleApiClient = new GoogleApiClient.Builder(this.context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            googleApiClient.connect();
        }
    }

    /**
     * Only empties the pending queue; locations already sent to the server are untouched.
     */
    public void removeAllDefaultLocations() {
        this.defaultLocations.clear();
    }

    /**
     * Queues the location locally; nothing is sent until addAllDefaultLocation runs.
     */
    public void addDefaultLocation(String name, double latitude, double logitude) {
        PendingLocation location = new PendingLocation(this);
        location.name = name;
        location.latitude = latitude;
        location.longitude = logitude;
        this.defaultLocations.add(location);
    }

    /**
     * Sends the queued defaults one at a time: the first entry is taken off, created through
     * initLocation, and the success handler recurses on what is left, so success fires once, after
     * the queue is empty. With queue [A, B]: A is removed and sent, then B, then the empty queue
     * calls success. The first failure stops the chain; later entries stay queued.
     */
    public void addAllDefaultLocation(final CompletionHandler success,
                                      final CompletionHandler failure) {
        if (this.defaultLocations == null || this.defaultLocations.size() == 0) {
            if (success != null) {
                success.handle();
            }
            return;
        }

        PendingLocation toAdd = this.defaultLocations.get(0);
        StnLocation loc = new StnLocation(toAdd.name);
        loc.setLat(toAdd.latitude);
        loc.setLng(toAdd.longitude);
        // Marks the location as a default one, as opposed to those the user added.
        loc.setIsDefault(true);
        // Removed before the request so the recursive call sees only the rest; an entry whose
        // request fails is therefore not sent again.
        this.defaultLocations.remove(0);

        this.initLocation(loc, new CompletionHandler() {
            @Override
            public void handle() {
                addAllDefaultLocation(success, failure);
            }
        }, failure);
    }

    /**
     * Does nothing unless logged in, since the server calls need an active subscription. Enabling
     * creates the mobile entry on the server; disabling removes it everywhere.
     */
    public void enabledCurrentLocation(boolean enable) {
        if (!this.loggedIn) {
            return;
        }

        StnLocation curLocation = this.getLocationWithName(kMobileLocationName);
        if (enable && curLocation == null) {
            curLocation = new StnLocation(kMobileLocationName);
            // 0,0 marks the entry as not yet placed; initLocation swaps in the last known fix if
            // there is one, and onLocationChanged treats 0,0 as "first fix".
            curLocation.setLat(0);
            curLocation.setLng(0);

            // No handlers, so neither the outcome nor a failure is reported.
            this.initLocation(curLocation, null, null);
        }
        else if (!enable && curLocation != null) {
            // Without a uuid the entry never reached the server, so dropping it locally is enough.
            if (curLocation.getUuid()==null || curLocation.getUuid().length()==0) {
                this.locations.remove(curLocation.getName());
            }
            else {
                // removeLocally is true, so the entry leaves the map once the server confirms; a
                // disabled entry is removed at once without a request.
                deleteLocation(curLocation, true, null, null);
            }
        }
    }

    /**
     * Earth radius in kilometres; distance multiplies the result by 1000 to return meters.
     */
    private static final double EARTH_RADIUS =  6378.137;
    /**
     * In meters: smaller moves of the mobile location are not sent to the server.
     */
    private static final double MAX_DISTANCE_NOTIFY = 500.0;

    /**
     * Changes the flag of the matching alert type in every location and saves, but sends nothing;
     * updateSubscriptions is what pushes the choice to the server.
     */
    public void setAlertTypeEnabled(String alertType, boolean enabled) {
        for (StnLocation location : locations.values()) {
            for (AlertType type : location.getSubscriptions().values()) {
                if (type.getCode().equals(alertType)) {
                    type.setSubscribed(enabled);
                }
            }
        }

        save();
    }

    // haversine distance in meters
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        // Differences converted from degrees to radians, as Math.sin and Math.cos expect.
        double Lat = (lat2 - lat1) * Math.PI / 180;
        double Lon = (lon2 - lon1) * Math.PI / 180;
        double a = Math.sin(Lat / 2) * Math.sin(Lat / 2) +
                Math.cos(lat1 * Math.PI / 180) * Math.cos(lat2 * Math.PI / 180) *
                        Math.sin(Lon / 2) * Math.sin(Lon / 2);
        // c is the central angle in radians. Example: moving 0.01 degree of latitude gives about
        // 0.0001745 rad, times 6378.137 km times 1000, which is about 1113 m, enough to pass the
        // 500 m limit.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return EARTH_RADIUS * c * 1000;
    }

    /**
     * Keeps every fix in lastLocation, even while no mobile location exists, so a later
     * initLocation can place it at once. The first fix after creation is always sent; later fixes
     * only when at least MAX_DISTANCE_NOTIFY meters away.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;

        StnLocation curLocation = locations.get(kMobileLocationName);
        if (curLocation == null) {
            return;
        }
        
        // A mobile entry still at 0,0 has never had a real fix, so it is sent regardless of
        // distance.
        boolean firstLocation = curLocation.getLat() == 0 && curLocation.getLng() == 0;
        double moved = firstLocation ? 0 : distance(curLocation.getLat(), curLocation.getLng(),
                location.getLatitude(), location.getLongitude());

        // Stored coordinates change on every fix, so the next distance is measured from the
        // previous fix rather than from the position last sent.
        curLocation.setLat(location.getLatitude());
        curLocation.setLng(location.getLongitude());
        boolean ignoreLocation = !firstLocation && moved < MAX_DISTANCE_NOTIFY;
        if (!ignoreLocation) {
            updateLocation(curLocation, null, null);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Low-power priority with a five-minute interval; the fixes arrive in onLocationChanged
        // because this instance is passed as the listener.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        locationRequest.setInterval(1000L * 60L * 5L); //5min

        // Needs the connected client, which is why the request is made here and not in the
        // constructor.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logged; no retry, so no location updates arrive in this process.
        Log.e("BSAlerts", "Current Location : onConnectionFailed");
    }

    /**
     * Must be set together with the old secret before any phase-1 request is signed.
     */
    public void setOldSharedAccessKey(String oldSharedAccessKey) {
        this.oldSharedAccessKey = oldSharedAccessKey;
    }

    /**
     * Builds oldSigningMac immediately, so signQueryWithOldKey can be used right after this call.
     */
    public void setOldSharedAccessKeySecret(String oldSharedAccessKeySecret) {
        this.oldSharedAccessKeySecret = oldSharedAccessKeySecret;
        this.oldSigningMac = createHmacSha1(oldSharedAccessKeySecret);
    }

    // utils
    public void save() {

        Context ctx = this.context;
        SharedPreferences sp = ctx.getSharedPreferences("com.sybemex.bsalerts.bsalerts", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        // pull out readable data from self to save
        NotificationsSnapshot snapshot = new NotificationsSnapshot(this, this);

        String jsonStr = new Gson().toJson(snapshot);
        edit.putString("notification_manager",jsonStr);
        // commit() writes synchronously and reports the outcome, which is only logged.
        boolean success = edit.commit();
        String okStr = success ? "worked" : "failed";

        Log.e("","Save (NotificationManager): "+okStr);
    }

    /**
     * Reads the string save() wrote; with nothing stored the default is an empty string, for which
     * Gson returns null, so a first start restores nothing.
     */
    public void load() {
        Context ctx = this.context;
        SharedPreferences sp = ctx.getSharedPreferences("com.sybemex.bsalerts.bsalerts", Context.MODE_PRIVATE);

        String jsonStr = sp.getString("notification_manager","");

        // TypeToken keeps the generic type information Gson needs to build the snapshot object.
        Type type = new TypeToken<NotificationsSnapshot>(){}.getType();
        NotificationsSnapshot data = new Gson().fromJson(jsonStr, type);
        if (data != null) {
            // restore copies the saved values back into this instance.
            data.restore(this);
        }

        Log.e("!","!");
    }

    public String getSharedAccessKeySecret() {
        return sharedAccessKeySecret;
    }

    /**
     * Rebuilds signingMac from the new secret; a null secret leaves the previous Mac in place.
     */
    public void setSharedAccessKeySecret(String secret) {
        this.sharedAccessKeySecret = secret;
        if (secret != null) {
            this.signingMac = createHmacSha1(secret);
        }
    }

    public String getSharedAccessKey() {
        return sharedAccessKey;
    }

    public void setSharedAccessKey(String sharedAccessKey) {
        this.sharedAccessKey = sharedAccessKey;
    }

    public String getSharedSecret() {
        return sharedSecret;
    }

    public void setSharedSecret(String sharedSecret) {
        this.sharedSecret = sharedSecret;
    }

    /**
     * Returns a new list, so callers may change it without touching the stored map.
     */
    public List<StnLocation> getNonMobileLocations() {
        List<StnLocation> result = new ArrayList<StnLocation>();
        result.addAll(locations.values());

        StnLocation curLocation = getLocationWithName(kMobileLocationName);
        if (curLocation != null) {
            // Removal uses equals, so the same entry found by name is dropped.
            result.remove(curLocation);
        }
        return result;
    }

    /**
     * Uses the secret's bytes in the platform's default charset as the HMAC-SHA1 key; any failure
     * is printed and null is returned.
     */
    private static Mac createHmacSha1(String secret) {
        SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes(), "HmacSHA1");
        try {
            Mac signingMac = Mac.getInstance("HmacSHA1");
            signingMac.init(signingKey);
            return signingMac;
        }
        catch (NoSuchAlgorithmException e) {
            System.err.println(e);
        }
        catch (InvalidKeyException e) {
            System.err.println(e);
        }
        catch (Exception e) {
            System.err.println(e);
        }
        return null;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getSecureAlertsUrl() {
        return secureAlertsUrl;
    }

    public void setSecureAlertsUrl(String secureAlertsUrl) {
        this.secureAlertsUrl = secureAlertsUrl;
    }

    public String getAlertsUrl() {
        return alertsUrl;
    }

    public void setAlertsUrl(String alertsUrl) {
        this.alertsUrl = alertsUrl;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    /**
     * url End with "/"
     *
     * @return url
     */
    public String getPhase1AlertsUrl() {
        return phase1AlertsUrl;
    }

    /**
     * url End with "/"
     *
     * @param phase1AlertsUrl url
     */
    public void setPhase1AlertsUrl(String phase1AlertsUrl) {
        this.phase1AlertsUrl = phase1AlertsUrl;
    }

    /**
     * Setting a non-empty project number also starts a background GCM registration.
     */
    public String getGcmProjectNumber() {
        return gcmProjectNumber;
    }

    public void setGcmProjectNumber(String gcmProjectNumber) {
        this.gcmProjectNumber = gcmProjectNumber;
        if (this.gcmProjectNumber != null && this.gcmProjectNumber.length() != 0) {
            final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this.context);
            final NotificationsManager self = this;
            // gcm.register blocks on the network, so it runs in doInBackground; onPostExecute runs
            // on the main thread, where the token is stored and saved.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    try {
                        String token = gcm.register(self.getGcmProjectNumber());
                        Log.e("BSAlerts","GCM Token received");
                        return token;
                    } catch (IOException ex) {
                        // On an I/O error the task returns null and the stored token stays as it
                        // was.
                        Log.e("Notifications", ex.getMessage(), ex);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String token) {
                    if (token != null) {
                        self.deviceToken = token;
                        self.save();
                    }
                }
            }.execute();
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * Scans values comparing getName, since a map key and the entry's name can differ; returns the
     * first match or null.
     */
    public StnLocation getLocationWithName(String name) {
        for (StnLocation location : getLocations().values()) {
            if (location.getName().equals(name)) {
                return location;
            }
        }
        return null;
    }

    private static final char[] STANDARD_ALPHABET = new char[64];
    private static final char[] URL_SAFE_ALPHABET;

    static {
        // Fills indexes 0-25 with A-Z, 26-51 with a-z and 52-61 with the digits; 62 and 63 are set
        // below.
        char index = 0;
        for (char i = 'A'; i <= 'Z'; i++) {
            STANDARD_ALPHABET[index] = i;
            index++;
        }
        for (char i = 'a'; i <= 'z'; i++) {
            STANDARD_ALPHABET[index] = i;
            index++;
        }
        for (char i = '0'; i <= '9'; i++) {
            STANDARD_ALPHABET[index] = i;
            index++;
        }
        STANDARD_ALPHABET[62] = '+';
        STANDARD_ALPHABET[63] = '/';
        // The URL-safe copy differs only in the last two characters, which need no escaping in a
        // query string.
        URL_SAFE_ALPHABET = Arrays.copyOf(STANDARD_ALPHABET, STANDARD_ALPHABET.length);
        URL_SAFE_ALPHABET[62] = '-';
        URL_SAFE_ALPHABET[63] = '_';
    }

    // base64 without padding; padding is appended by base64Encode
    private static char[] encodeBase64Chars(byte[] sArr, int sLen, char[] alphabet) {
        // Each 3 input bytes give 4 characters, and a short final group gives only those that
        // carry bits: 1 byte gives 2, 2 bytes give 3. A 20-byte HMAC gives (80 + 2) / 3 = 27
        // characters.
        int oDataLen = (sLen * 4 + 2) / 3;
        char[] out = new char[oDataLen];
        int sIx = 0;
        int oIx = 0;
        while (sIx < sLen) {
            int i0 = sArr[sIx++];
            // The mask turns the signed byte into 0-255, so the right shifts below do not carry
            // sign bits.
            i0 &= 255;
            int i1;
            if (sIx < sLen) {
                i1 = sArr[sIx++];
                i1 &= 255;
            } else {
                // Missing bytes count as zero; the characters they would produce are cut off by
                // the length checks below.
                i1 = 0;
            }
            int i2;
            if (sIx < sLen) {
                i2 = sArr[sIx++];
                i2 &= 255;
            } else {
                i2 = 0;
            }

            // Splits the 24 bits of i0, i1 and i2 into four 6-bit alphabet indexes.
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 15) << 2) | (i2 >>> 6);
            int o3 = i2 & 63;

            out[oIx++] = alphabet[o0];
            out[oIx++] = alphabet[o1];
            // Emits the third and fourth characters only while there is room, which drops the ones
            // made only of padding bits.
            if (oIx < oDataLen) {
                out[oIx] = alphabet[o2];
                oIx++;
                if (oIx < oDataLen) {
                    out[oIx] = alphabet[o3];
                    oIx++;
                }
            }
        }

        return out;
    }

    /**
     * Pads the unpadded text to a multiple of 4. The URL-safe form writes each "=" as %3D so the
     * signature can be dropped into a query string as is; a 20-byte HMAC gives 27 characters,
     * remainder 3, so one "%3D" is appended.
     */
    private static String base64Encode(byte[] bpIn, boolean urlSafe) {
        String retString = null;

        if (urlSafe) {
            char[] strChars = encodeBase64Chars(bpIn, bpIn.length, URL_SAFE_ALPHABET);
            retString = String.valueOf(strChars);
            if (retString != null) {
                switch (retString.length() % 4) {
                    case 0:
                        break;
                    case 1:
                        retString += "%3D%3D%3D";
                        break;
                    case 2:
                        retString += "%3D%3D";
                        break;
                    case 3:
                        retString += "%3D";
                        break;
                }
            }
        } else {
            char[] strChars = encodeBase64Chars(bpIn, bpIn.length, STANDARD_ALPHABET);
            retString = String.valueOf(strChars);
            if (retString != null) {
                switch (retString.length() % 4) {
                    case 0:
                        break;
                    case 1:
                        retString += "===";
                        break;
                    case 2:
                        retString += "==";
                        break;
                    case 3:
                        retString += "=";
                        break;
                }
            }
        }

        return retString;
    }

    /**
     * Signs "key:ts" with the current Mac, ts in whole seconds, and returns "ts=…&sig=…" for
     * appending to a URL; only searchLocations uses this form.
     */
    private String createTimestampSignature() {
        long ts = new Date().getTime() / 1000;
        String message = String.format(Locale.US, "%1$s:%2$s", this.sharedAccessKey, ts);

        byte[] rawHmac = this.signingMac.doFinal(message.getBytes());
        String signature = base64Encode(rawHmac, true);

        return String.format(Locale.US, "ts=%1$d&sig=%2$s", ts, signature);
    }

    /**
     * Signs "GET\n/v2/<key>/<path>\nts=<ts>", or "GET\n/v2/<key>/<path>\n<query>&ts=<ts>" when a
     * query is given, and returns the same ts with the signature. Key K, path "subscriber/42" and
     * ts 1000 sign "GET\n/v2/K/subscriber/42\nts=1000". The method is always "GET" in the message,
     * whatever verb the request uses.
     */
    private String signQuery(String path, String queryString) {
        long ts = new Date().getTime() / 1000;

        String strFormat = queryString == "" ? "%1$s\n/v2/%2$s/%3$s\nts=%5$d" : "%1$s\n/v2/%2$s/%3$s\n%4$s&ts=%5$d";
        String message = String.format(Locale.US, strFormat, "GET", this.sharedAccessKey, path, queryString, ts);

        byte[] rawHmac = this.signingMac.doFinal(message.getBytes());
        String signature = base64Encode(rawHmac, true);

        return String.format(Locale.US, "ts=%1$d&sig=%2$s", ts, signature);
    }

    /**
     * Same scheme as signQuery for the phase-1 server: no "/v2" prefix, signed with the old key
     * and oldSigningMac, which setOldSharedAccessKeySecret must have built.
     */
    final String signQueryWithOldKey(String path, String queryString) {
        long ts = new Date().getTime() / 1000;

        String strFormat = queryString == "" ? "%1$s\n/%2$s/%3$s\nts=%5$d" : "%1$s\n/%2$s/%3$s\n%4$s&ts=%5$d";
        String message = String.format(Locale.US, strFormat, "GET", this.oldSharedAccessKey, path, queryString, ts);

        byte[] rawHmac = this.oldSigningMac.doFinal(message.getBytes());
        String signature = base64Encode(rawHmac, true);

        return String.format(Locale.US, "ts=%1$d&sig=%2$s", ts, signature);
    }

    /**
     * Marks the phase-1 account inactive (active = 0); any JSON answer counts as success. The
     * migration passes its shared secret as accountId.
     */
    private void deactivateLegacyAccount(String accountId,
                                         final CompletionHandler success,
                                         final CompletionHandler failure) {
        // The signed path must equal the URL path after the key, or the signature will not match.
        String queryUrl = this.phase1AlertsUrl + this.oldSharedAccessKey + "/saftnet/accounts/" + accountId + "/status?"
                + this.signQueryWithOldKey("saftnet/accounts/" + accountId + "/status", "");

        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("active", new Integer(0));
        new JsonRequestTask("PUT", queryUrl, postData) {
            @Override
            protected void onResponse(JSONObject resultData) {
                if (resultData == null) {
                    if (failure != null) {
                        failure.handle();
                    }
                } else if (success != null) {
                    success.handle();
                }
            }
        }.execute();
    }

    /**
     * Uses ServiceRequestTask for the raw body, since the answer is a JSON array rather than an
     * object; a missing or unparsable body goes to failure.
     */
    private void retrieveLegacyLocations(String accountId,
                                         final LegacyLocationsCompletionHandler success,
                                         final CompletionHandler failure) {
        String queryUrl = this.phase1AlertsUrl + this.oldSharedAccessKey + "/saftnet/accounts/" + accountId + "/locations?"
                + this.signQueryWithOldKey("saftnet/accounts/" + accountId + "/locations", "");

        // the phase-1 server answers with an array of {location, lat, lon}
        new ServiceRequestTask(this, "GET", queryUrl, null) {
            @Override
            protected void handleResult(String result) {
                JSONArray locationList = null;
                try {
                    locationList = result == null ? null : new JSONArray(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (locationList == null) {
                    if (failure != null) {
                        failure.handle();
                    }
                    return;
                }
                List<LegacyLocationsCompletionHandler.LegacyLocation> legacyLocations =
                        new ArrayList<LegacyLocationsCompletionHandler.LegacyLocation>();
                for (int index = 0; index < locationList.length(); index++) {
                    JSONObject locationData = locationList.optJSONObject(index);
                    // Entries that are not objects are skipped; a missing lat or lon reads as 0,
                    // and addLegacyLocations skips entries left at 0,0.
                    if (locationData != null) {
                        LegacyLocationsCompletionHandler.LegacyLocation legacyLocation =
                                new LegacyLocationsCompletionHandler.LegacyLocation();
                        legacyLocation.name = locationData.optString("location", null);
                        legacyLocation.lat = locationData.optDouble("lat", 0);
                        legacyLocation.lon = locationData.optDouble("lon", 0);
                        legacyLocations.add(legacyLocation);
                    }
                }
                if (success != null) {
                    success.handle(legacyLocations);
                }
            }
        }.execute();
    }

    // adds the legacy locations one after another (those never placed, at 0,0, are skipped),
    // then activates when asked to
    private void addLegacyLocations(final List<LegacyLocationsCompletionHandler.LegacyLocation> legacyLocations,
                                    final boolean active,
                                    final CompletionHandler success,
                                    final CompletionHandler failure) {
        if (legacyLocations.size() == 0) {
            if (active) {
                activate(success, failure);
            } else if (success != null) {
                success.handle();
            }
            return;
        }
        // Consumes the caller's list in place, one entry per recursion step.
        LegacyLocationsCompletionHandler.LegacyLocation legacyLocation = legacyLocations.remove(0);
        // Skipped entries recurse at once, without a server call.
        if (legacyLocation.lon == 0.0 && legacyLocation.lat == 0.0) {
            addLegacyLocations(legacyLocations, active, success, failure);
            return;
        }
        StnLocation location = new StnLocation(legacyLocation.name);
        location.setLat(legacyLocation.lat);
        location.setLng(legacyLocation.lon);
        // Each next location starts only after this one succeeded; a failure ends the chain, with
        // no activation.
        this.initLocation(location, new CompletionHandler() {
            @Override
            public void handle() {
                addLegacyLocations(legacyLocations, active, success, failure);
            }
        }, failure);
    }

    // reads the phase-1 account: every key but accessKey, saftnetId and active is an alert code
    // (1 = on); the choices are kept in alertTypeStates, which initLocation applies to new locations
    private void fetchLegacyAccount(String accountId,
                                    final CompletionHandler success,
                                    final CompletionHandler failure) {
        // Signed with the old key, like every phase-1 request.
        String queryUrl = this.phase1AlertsUrl + this.oldSharedAccessKey + "/saftnet/accounts/" + accountId + "?"
                + this.signQueryWithOldKey("saftnet/accounts/" + accountId, "");
        new JsonRequestTask("GET", queryUrl) {
            @Override
            protected void onResponse(JSONObject resultData) {
                if (resultData == null) {
                    if (failure != null) {
                        failure.handle();
                    }
                    return;
                }
                Iterator<String> keys = resultData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // These three keys describe the account itself; every other key is read as an
                    // alert code.
                    if (!key.equals("accessKey") && !key.equals("saftnetId") && !key.equals("active")) {
                        try {
                            // getInt throws for a non-integer value, which is printed and skipped.
                            // For {"accessKey": …, "A1": 1, "A2": 0} this stores A1 = true and A2
                            // = false.
                            alertTypeStates.put(key, Boolean.valueOf(resultData.getInt(key) == 1));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (success != null) {
                    success.handle();
                }
            }
        }.execute();
    }

    /**
     * Gets a new key pair and hands it to the success handler without storing it, so
     * generateAndUpdateNewAccessKeys can prove the current key to the server before switching. A
     * response missing key or secret goes to failure.
     */
    public void provisionAccessKeysWithoutSetting(final AccessKeysCompletionHandler success,
                                                  final CompletionHandler failure) {
        String queryUrl = this.authUrl.replace("{appkey}", this.appKey);

        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("open_shared_key_secret", this.sharedSecret);
        // The random per-process session id goes along as context.
        postData.put("context", sessionId);
        new JsonRequestTask("POST", queryUrl, postData) {
            @Override
            protected void onResponse(JSONObject resultData) {
                boolean error = resultData == null;
                if (!error) {
                    try {
                        String newKey = resultData.getString("key");
                        String newSecret = resultData.getString("secret");
                        if (success != null) {
                            success.handle(newKey, newSecret);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        error = true;
                    }
                }
                if (error) {
                    if (failure != null) {
                        failure.handle();
                    }
                }
            }
        }.execute();
    }

    /**
     * Like provisionAccessKeysWithoutSetting, but stores the new pair, rebuilds the Mac and saves
     * before reporting success; used when no key exists yet.
     */
    public void provisionAccessKeys(final CompletionHandler success,
                                    final CompletionHandler failure) {
        String queryUrl = this.authUrl.replace("{appkey}", this.appKey);

        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("open_shared_key_secret", this.sharedSecret);
        postData.put("context", sessionId);

        final NotificationsManager self = this;
        new JsonRequestTask("POST", queryUrl, postData) {
            @Override
            protected void onResponse(JSONObject resultData) {
                boolean error = resultData == null;
                if (!error) {
                    String newKey = null;
                    String newSecret = null;
                    try {
                        newKey = resultData.getString("key");
                        newSecret = resultData.getString("secret");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        error = true;
                    }
                    if (!error) {
                        self.sharedAccessKey = newKey;
                        self.sharedAccessKeySecret = newSecret;
                        // Rebuilt directly here rather than through the setter; without it, later
                        // requests would be signed with the previous secret.
                        self.signingMac = createHmacSha1(self.sharedAccessKeySecret);
                        self.save();
                        if (success != null) {
                            success.handle();
                        }
                    }
                }
                if (error) {
                    if (failure != null) {
                        failure.handle();
                    }
                }
            }
        }.execute();
    }

    /**
     * Returns true only for the invalid-key code while regeneration is enabled. With regeneration
     * disabled it calls the purge handler, when one is set, and returns false, so the caller goes
     * on with its own handling of the response.
     */
    private static boolean isInvalidAccessKeyError(JSONObject responseData) {
        if (responseData != null) {
            long errorCode = -1;
            try {
                // Responses without error_code throw here; the trace is printed and errorCode
                // stays -1, which matches nothing.
                errorCode = responseData.getLong("error_code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (errorCode == kINVALID_ACCESS_KEY_ERROR_CODE && !UniversalSettings.disableAccessKeyRegenerate) {
                return true;
            }
            else if (errorCode == kINVALID_ACCESS_KEY_ERROR_CODE && UniversalSettings.disableAccessKeyRegenerate) {
                if (UniversalSettings.purgedKeyHandler != null) {
                    UniversalSettings.purgedKeyHandler.purgeAccessKey();
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Two steps: a fresh pair is fetched unstored, then updateAccessKeys tells the server and only
     * then stores it. A failure in either step reaches failure.
     */
    public void generateAndUpdateNewAccessKeys(final CompletionHandler success,
                                           final CompletionHandler failure) {
        provisionAccessKeysWithoutSetting(new AccessKeysCompletionHandler() {
            @Override
            public void handle(final String stamp, final String secret) {
                updateAccessKeys(stamp, secret, success, failure);
            }
        }, new CompletionHandler() {
            @Override
            public void handle() {
                if (failure!=null) {
                    failure.handle();
                }
            }
        });
    }

    /**
     * Creates the subscriber with the GCM token, app key and an empty location list. On an
     * invalid-key answer it regenerates keys and runs register again with the same handlers;
     * otherwise a response without a subscriber object is a failure.
     */
    public void register(final CompletionHandler success,
                         final CompletionHandler failure) {
        String queryUrl = this.secureAlertsUrl + this.sharedAccessKey + "/subscriber/?";
        // The signed path is "subscriber/" with the trailing slash, matching the URL.
        String queryString = this.signQuery("subscriber/", "");
        queryUrl += queryString;

        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("delivery_token", this.deviceToken);
        postData.put("delivery_type", "GCM");
        postData.put("application_appkey", this.appKey);
        postData.put("locations", new ArrayList<Object>());

        final NotificationsManager self = this;
        new JsonRequestTask("POST", queryUrl, postData) {
            @Override
            protected void onResponse(JSONObject resultData) {
                if (isInvalidAccessKeyError(resultData)) {
                    self.generateAndUpdateNewAccessKeys(new CompletionHandler() {
                        @Override
                        public void handle() {
                            self.register(success, failure);
                        }
                    }, failure);
                    return;
                }
                JSONObject subscriber = resultData == null ? null : resultData.optJSONObject("subscriber");
                if (subscriber == null) {
                    if (failure != null) {
                        failure.handle();
                    }
                    return;
                }
                // optString falls back to the stored id when the response has none.
                self.subscriptionId = subscriber.optString("subscriber_id", self.subscriptionId);
                // the server's location ids go to the local locations of the same label
                JSONArray locationList = subscriber.optJSONArray("locations");
                for (int index = 0; locationList != null && index < locationList.length(); index++) {
                    JSONObject locationData = locationList.optJSONObject(index);
                    // Server locations are matched to map keys by label; unmatched ones are
                    // ignored.
                    StnLocation location = locationData == null ? null : self.locations.get(locationData.optString("label"));
                    if (location != null) {
                        location.setUuid(locationData.optString("location_id", null));
                    }
                }
                self.save();
                if (success != null) {
                    success.handle();
                }
            }
        }.execute();
    }

    /**
     * The URL is signed with the new key and a Mac built from the new secret, while the body
     * proves the current key. Only an answer without error_code makes the new pair current and
     * saved; the old pair stays in use until then. Needs a subscriptionId, which is part of the
     * path.
     */
    public void updateAccessKeys(final String newAccessKey,
                                 final String newSharedSecret,
                                 final CompletionHandler success,
                                 final CompletionHandler failure) {
        Mac newMac = createHmacSha1(newSharedSecret);

        String path = "subscriber/" + this.subscriptionId;

        long ts = new Date().getTime() / 1000;
        String strFormat = "%1$s\n/v2/%2$s/%3$s\nts=%5$d";
        // The same message format as signQuery's empty-query branch, built here because signQuery
        // only uses the stored key and Mac.
        String message = String.format(Locale.US, strFormat, "GET", newAccessKey, path, "", ts);
        byte[] rawHmac = newMac.doFinal(message.getBytes());
        String newSignature = base64Encode(rawHmac, true);
        String newKeyQuery = String.format(Locale.US, "ts=%1$d&sig=%2$s", ts, newSignature);

        String queryUrl = this.secureAlertsUrl + newAccessKey + "/" + path + "?" + newKeyQuery;

        // the current key is proven by its HMAC under the current secret
        byte [] oldSharedAccessKeyArray = this.signingMac.doFinal(this.sharedAccessKey.getBytes());
        // Standard alphabet with literal "=" padding; the replacements below give the URL-safe
        // characters while keeping "=", since this value goes into the JSON body and not into a
        // query string.
        String encodedOldSharedKey = base64Encode(oldSharedAccessKeyArray, false);
        encodedOldSharedKey = encodedOldSharedKey
                               .replace("/", "_")
                               .replace("+", "-");

        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("old_access_key", encodedOldSharedKey);


        final NotificationsManager self = this;
        new JsonRequestTask("PUT", queryUrl, postData) {
            @Override
            protected void onResponse(JSONObject resultData) {
                // A present error_code counts as failure even when the body is otherwise valid.
                if (resultData != null && !resultData.has("error_code")) {
                    self.sharedAccessKey = newAccessKey;
                    self.setSharedAccessKeySecret(newSharedSecret);
                    self.save();
                    if (success != null) {
                        success.handle();
                    }
                } else if (failure != null) {
                    failure.handle();
                }
            }
        }.execute();
    }

    /**
     * Reverse-geocodes a point without signing. The first result that names both a place (a
     * locality, else a neighborhood) and a first-level administrative area is reported with its
     * postal code, which may be null; if no result has both, failure is called.
     */
    public void getLocationMetadataForLatLon(
            double latitude,
            double longitude,
            final LocationMetadataCompletionHandler successHandler,
            final CompletionHandler failureHandler) {


        String urlString = this.geocodeUrl + "?sensor=false&latlng="+latitude+","+longitude;

        new JsonRequestTask(urlString) {
            @Override
            protected void onResponse(JSONObject response) {
                JSONArray results = response == null ? null : response.optJSONArray("results");
                // the first result naming a place (locality, else neighborhood) and its state wins
                for (int index = 0; results != null && index < results.length(); index++) {
                    JSONObject resultItem = results.optJSONObject(index);
                    if (resultItem == null) {
                        // A null result item ends the scan, leading to failure.
                        break;
                    }
                    JSONArray addressComponents = resultItem.optJSONArray("address_components");
                    String place = null;
                    String neighborhood = null;
                    String state = null;
                    String postalCode = null;
                    for (int acIndex = 0; addressComponents != null && acIndex < addressComponents.length(); acIndex++) {
                        JSONObject acItem = addressComponents.optJSONObject(acIndex);
                        // optString on the types array gives its JSON text, such as
                        // ["locality","political"], so contains matches any type listed in it.
                        String types = acItem == null ? null : acItem.optString("types", null);
                        String name = acItem == null ? null : acItem.optString("long_name", null);
                        if (types == null || name == null) {
                            continue;
                        }
                        // Checked first, so a component carrying this type is never also taken as
                        // the place.
                        if (types.contains("administrative_area_level_1")) {
                            state = name;
                        } else if (types.contains("locality")) {
                            place = name;
                        } else if (types.contains("postal_code")) {
                            postalCode = name;
                        } else if (types.contains("neighborhood")) {
                            neighborhood = name;
                        }
                    }
                    if (place == null) {
                        place = neighborhood;
                    }
                    if (place != null && state != null) {
                        if (successHandler != null) {
                            successHandler.handle(place, state, postalCode);
                        }
                        return;
                    }
                }
                if (failureHandler != null) {
                    failureHandler.handle();
                }
            }
        }.execute();
    }

    /**
     * Switches the subscriber to active; a response with a subscriber object sets loggedIn and
     * saves, and an invalid key causes regeneration and a retry.
     */
    public void activate(final CompletionHandler success,
                         final CompletionHandler failure) {
        String queryUrl = this.secureAlertsUrl + this.sharedAccessKey + "/subscriber/" + this.subscriptionId + "?";
        String path = "subscriber/" + this.subscriptionId;
        String queryString = this.signQuery(path, "");
        queryUrl += queryString;

        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("status", "active");

        final NotificationsManager self = this;
        new JsonRequestTask("PUT", queryUrl, postData) {
            @Override
            protected void onResponse(JSONObject resultData) {
                if (isInvalidAccessKeyError(resultData)) {
                    self.generateAndUpdateNewAccessKeys(new CompletionHandler() {
                        @Override
                        public void handle() {
                            self.activate(success, failure);
                        }
                    }, failure);
                } else if (resultData != null && resultData.has("subscriber")) {
                    self.loggedIn = true;
                    self.save();
                    if (success!=null) {
                        success.handle();
                    }
                } else if (failure!=null) {
                    failure.handle();
                }
            }
        }.execute();
    }

    /**
     * Mirror of activate; dirty is raised before the request, whether or not it succeeds.
     */
    public void deactivate(final CompletionHandler success,
                           final CompletionHandler failure) {
        String queryUrl = this.secureAlertsUrl + this.sharedAccessKey + "/subscriber/" + this.subscriptionId + "?";
        String path = "subscriber/" + this.subscriptionId;
        String queryString = this.signQuery(path, "");
        queryUrl += queryString;

        this.dirty = true;

        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("status", "inactive");

        final NotificationsManager self = this;
        new JsonRequestTask("PUT", queryUrl, postData) {
            @Override
            protected void onResponse(JSONObject resultData) {
                if (isInvalidAccessKeyError(resultData)) {
                    self.generateAndUpdateNewAccessKeys(new CompletionHandler() {
                        @Override
                        public void handle() {
                            self.deactivate(success, failure);
                        }
                    }, failure);
                } else if (resultData != null && resultData.has("subscriber")) {
                    self.loggedIn = false;
                    self.save();
                    if (success!=null) {
                        success.handle();
                    }
                } else if (failure!=null) {
                    failure.handle();
                }
            }
        }.execute();
    }

    /**
     * Builds the body of one location: the label and a GeoJSON point in [longitude, latitude]
     * order, so lat 30.27, lng -97.74 gives coordinates [-97.74,30.27]. "active" is a string;
     * update calls remove it before sending.
     */
    private static HashMap<String, Object> locationParams(StnLocation location) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("active", "true");
        params.put("label", location.getName());
        params.put("location_type", "geojson");

        String value = "{\"type\": \"Point\",\"coordinates\": [" + location.getLng() + "," + location.getLat() + "]}";
        params.put("location_value", value);
        return params;
    }

    /**
     * Keyed by location name; initLocation, updateLocation and retrieveLocations keep key and name
     * in step.
     */
    HashMap<String,StnLocation> locations;
    /**
     * Alert choices remembered by alert code; updateSubscriptions and fetchLegacyAccount fill it,
     * and initLocation applies it to each new location.
     */
    HashMap<String, Boolean> alertTypeStates;

    /**
     * First location with a server uuid; under the default-locations layout it must also be
     * enabled. HashMap order decides which one is picked when several qualify.
     */
    public StnLocation getActivateLocation() {
        for (StnLocation location : this.locations.values()) {
            if (location.getUuid() != null && (!UniversalSettings.defaultLocationsLayout || location.isEnabled())) {
                return location;
            }
        }
        return null;
    }

    /**
     * Reads the alert types of the representative location and gives that one map to every stored
     * location, so all locations show the same types and flags. With no such location it fails
     * without a request.
     */
    public void getSubscriptions(final CompletionHandler success,
                                 final CompletionHandler failure) {
        StnLocation location = this.getActivateLocation();
        if (location == null) {
            if (failure!=null) {
                failure.handle();
            }
            return;
        }
        String path = "subscriber/" + this.subscriptionId + "/locations/subscriptions/" + location.getUuid();
        String queryString = this.signQuery(path, "");
        String queryUrl = this.secureAlertsUrl + this.sharedAccessKey + "/" + path + "?" + queryString;

        final NotificationsManager self = this;
        new JsonRequestTask("GET", queryUrl) {
            @Override
            protected void onResponse(JSONObject resultData) {
                if (isInvalidAccessKeyError(resultData)) {
                    self.generateAndUpdateNewAccessKeys(new CompletionHandler() {
                        @Override
                        public void handle() {
                            self.getSubscriptions(success, failure);
                        }
                    }, failure);
                    return;
                }
                JSONObject profile = resultData == null ? null : resultData.optJSONObject("subscription_profile");
                JSONArray subscriptions = profile == null ? null : profile.optJSONArray("subscriptions");
                if (subscriptions == null) {
                    if (failure != null) {
                        failure.handle();
                    }
                    return;
                }
                // the alert types of the location, keyed by code, stand for every location
                HashMap<String, AlertType> subscriptionsMap = new HashMap<String, AlertType>();
                for (int index = 0; index < subscriptions.length(); index++) {
                    JSONObject item = subscriptions.optJSONObject(index);
                    if (item != null) {
                        AlertType alertType = new AlertType();
                        alertType.setCode(item.optString("alert_type_xid", null));
                        alertType.setAlertTitle(item.optString("description", null));
                        alertType.setDescription(item.optString("long_description", null));
                        alertType.setUuid(item.optString("alert_type_id", null));
                        alertType.setSubscribed(item.optBoolean("is_subscribed"));
                        // is_mutable defaults to true, so a type is immutable only when the server
                        // says so.
                        alertType.setImmutable(!item.optBoolean("is_mutable", true));
                        alertType.setCategory(item.optString("category", null));
                        subscriptionsMap.put(alertType.getCode(), alertType);
                    }
                }
                for (StnLocation storedLocation : self.locations.values()) {
                    storedLocation.setSubscriptions(subscriptionsMap);
                }
                self.save();
                if (success != null) {
                    success.handle();
                }
            }
        }.execute();
    }

    /**
     * One entry per alert type with its server id and flag; a null location or map gives an empty
     * list.
     */
    private static ArrayList<HashMap<String, Object>> subscriptionParams(StnLocation location) {
        ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();
        if (location == null || location.getSubscriptions() == null) {
            return params;
        }

        for (AlertType alertType : location.getSubscriptions().values()) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("alert_type_id", alertType.getUuid());
            item.put("is_subscribed", new Boolean(alertType.isSubscribed()));
            params.add(item);
        }
        return params;
    }

    /**
     * Reports failure when already logged in; the failure handler is called there without a null
     * check, so it must be given. Otherwise it takes the shortest path: key and subscription give
     * activate; key only gives register then activate; neither gives provision, register, then
     * activate.
     */
    public void activeAndRegister(final CompletionHandler success,
                                  final CompletionHandler failure) {
        if (this.isLoggedIn()) {
            failure.handle();
            return;
        }

        if (this.getSharedAccessKey() != null && this.getSubscriptionId() != null) {
            this.activate(success, failure);
        }
        else if (this.getSharedAccessKey() != null) {
            this.register(new CompletionHandler() {
                @Override
                public void handle() {
                    activate(success, failure);
                }
            }, failure);
        }
        else {
            this.provisionAccessKeys(new CompletionHandler() {
                @Override
                public void handle() {
                    register(new CompletionHandler() {
                        @Override
                        public void handle() {
                            activate(success, failure);
                        }
                    }, failure);
                }
            }, failure);
        }
    }

    private ArrayList<HashMap<String, Object>> activeSubscriptionParams() {
        return subscriptionParams(getActivateLocation());
    }

    /**
     * Sends the representative location's flags as the subscription list of every enabled
     * location, and copies those flags into alertTypeStates so later new locations get the same
     * choices.
     */
    public void updateSubscriptions(final CompletionHandler success,
                                    final CompletionHandler failure) {
        String path = "subscriber/" + this.subscriptionId + "/locations/subscriptions";
        String queryString = this.signQuery(path, "");
        String queryUrl = this.secureAlertsUrl + this.sharedAccessKey + "/" + path + "?" + queryString;

        this.dirty = true;

        HashMap<String, Object> postData = new HashMap<String, Object>();
        ArrayList<HashMap<String, Object>> params = this.activeSubscriptionParams();
        ArrayList<HashMap<String, Object>> profiles = new ArrayList<HashMap<String, Object>>();
        for (StnLocation location : this.locations.values()) {
            if (location.isEnabled()) {
                HashMap<String, Object> profile = new HashMap<String, Object>();
                profile.put("location_id", location.getUuid());
                // The same list instance goes into every profile, so all enabled locations get
                // identical subscriptions.
                profile.put("subscriptions", params);
                profiles.add(profile);
            }
        }
        postData.put("subscription_profiles", profiles);

        StnLocation location = this.getActivateLocation();
        if (location != null) {
            // Recorded before the request is sent, so a failed update still changes the remembered
            // choices.
            for (String alertTypeCode : location.getSubscriptions().keySet()) {
                AlertType alertType = location.getSubscriptions().get(alertTypeCode);
                boolean isSubscribed = alertType.isSubscribed();
                this.alertTypeStates.put(alertTypeCode, new Boolean(isSubscribed));
            }
        }
        final NotificationsManager self = this;
        new JsonRequestTask("PUT", queryUrl, postData) {
            @Override
            protected void onResponse(JSONObject resultData) {
                if (isInvalidAccessKeyError(resultData)) {
                    self.generateAndUpdateNewAccessKeys(new CompletionHandler() {
                        @Override
                        public void handle() {
                            self.updateSubscriptions(success, failure);
                        }
                    }, failure);
                    return;
                }
                if (resultData != null) {
                    self.save();
                    if (success!=null) {
                        success.handle();
                    }
                } else if (failure!=null) {
                    failure.handle();
                }
            }
        }.execute();
    }

    /**
     * Copies the given type's flag to the matching type in every location by code, then sends
     * everything.
     */
    public void updateSubscriptions(AlertType subscription,
                                    final CompletionHandler success,
                                    final CompletionHandler failure) {
        for (StnLocation location : locations.values()) {
            for (AlertType alertType : location.getSubscriptions().values()) {
                if (alertType.getCode().equals(subscription.getCode())) {
                    alertType.setSubscribed(subscription.isSubscribed());
                }
            }
        }

        this.updateSubscriptions(success, failure);
    }

    /**
     * A disabled location needs no server call: it is dropped locally when asked, and otherwise
     * success is reported at once. An enabled one is deleted on the server, then dropped or
     * disabled here.
     */
    public void deleteLocation(final StnLocation location,
                               final boolean removeLocally,
                               final CompletionHandler success,
                               final CompletionHandler failure) {

        if (removeLocally && !location.isEnabled()) {
            this.locations.remove(location.getName());
            this.save();
            if (success!=null) {
                success.handle();
            }
            return;
        }
        else if (!location.isEnabled() && !removeLocally) {
            if (success != null) {
                success.handle();
            }

            return;
        }

        // Built only for enabled locations, which have a uuid from initLocation or
        // retrieveLocations.
        String path = "subscriber/" + this.subscriptionId + "/locations/" + location.getUuid();
        String queryString = this.signQuery(path, "");
        String queryUrl = this.secureAlertsUrl + this.sharedAccessKey + "/" + path + "?" + queryString;

        this.dirty = true;

        final NotificationsManager self = this;
        new JsonRequestTask("DELETE", queryUrl) {
            @Override
            protected void onResponse(JSONObject resultData) {
                if (isInvalidAccessKeyError(resultData)) {
                    self.generateAndUpdateNewAccessKeys(new CompletionHandler() {
                        @Override
                        public void handle() {
                            self.deleteLocation(location, removeLocally, success, failure);
                        }
                    }, failure);
                    return;
                }
                if (resultData != null) {
                    // removed from the server: dropped here too, or kept as a disabled location
                    if (removeLocally) {
                        locations.remove(location.getName());
                    } else {
                        location.setIsEnabled(false);
                    }
                    save();
                    if (success != null) {
                        success.handle();
                    }
                } else if (failure != null) {
                    failure.handle();
                }
            }
        }.execute();

    }

    /**
     * All-digit input uses the address lookup, anything else the city lookup; both are signed with
     * createTimestampSignature. "78701" gives address.json?location=78701, "San Antonio" gives
     * city.json?name=San+Antonio.
     */
    public void searchLocations(String nameOrZip,
                                final LocationSearchCompletionHandler success,
                                final CompletionHandler failure) {
        try {
            // If encoding throws, the raw text is used unchanged.
            nameOrZip = URLEncoder.encode(nameOrZip, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String queryUrl = this.apiUrl + this.sharedAccessKey + "/reports/geocode/city.json?name=" + nameOrZip
                + "&" + createTimestampSignature();
        // Tested after encoding; digits pass through URL encoding unchanged.
        if (nameOrZip.matches("[0-9]+")) {
            queryUrl = this.apiUrl + this.sharedAccessKey + "/reports/geocode/address.json?location=" + nameOrZip
                    + "&" + createTimestampSignature();
        }
        final NotificationsManager self = this;
        new JsonRequestTask("GET", queryUrl) {
            @Override
            protected void onResponse(JSONObject resultData) {
                JSONObject geocode = resultData == null ? null : resultData.optJSONObject("geocode");
                JSONArray data = geocode == null ? null : geocode.optJSONArray("data");
                if (data == null) {
                    if (failure != null) {
                        failure.handle();
                    }
                    return;
                }
                ArrayList<SearchLocation> results = new ArrayList<SearchLocation>();
                for (int index = 0; index < data.length(); index++) {
                    JSONObject dict = data.optJSONObject(index);
                    // coordinates come as [lon, lat]
                    JSONArray coords = dict == null ? null : dict.optJSONArray("coordinates");
                    if (coords != null && coords.length() > 1) {
                        SearchLocation loc = new SearchLocation(self);
                        loc.city = dict.optString("city", null);
                        loc.state = dict.optString("state", null);
                        loc.lat = coords.optDouble(1);
                        loc.lon = coords.optDouble(0);
                        results.add(loc);
                    }
                }
                if (success != null) {
                    success.handle(results);
                }
            }
        }.execute();
    }

    /**
     * Sends the location's current label and coordinates without "active"; on success the stored
     * entry with the same uuid is re-keyed under the current name, so entry "home" renamed to
     * "house" moves to key "house".
     */
    public void updateLocation(final StnLocation location,
                               final CompletionHandler success,
                               final CompletionHandler failure) {
        String path = "subscriber/" + this.subscriptionId + "/locations/" + location.getUuid();
        String queryString = this.signQuery(path, "");
        String queryUrl = this.secureAlertsUrl + this.sharedAccessKey + "/" + path + "?" + queryString;

        HashMap<String, Object> params = locationParams(location);
        params.remove("active");
        this.dirty = true;
        final NotificationsManager self = this;
        new JsonRequestTask("PUT", queryUrl, params) {
            @Override
            protected void onResponse(JSONObject resultData) {
                if (isInvalidAccessKeyError(resultData)) {
                    self.generateAndUpdateNewAccessKeys(new CompletionHandler() {
                        @Override
                        public void handle() {
                            self.updateLocation(location, success, failure);
                        }
                    }, failure);
                    return;
                }
                if (resultData == null) {
                    if (failure!=null) {
                        failure.handle();
                    }
                    return;
                }
                // the stored entry is found by uuid: a renamed location moves to its new name
                for (String name : new ArrayList<String>(locations.keySet())) {
                    if (location.getUuid() != null && location.getUuid().equals(locations.get(name).getUuid())) {
                        locations.remove(name);
                        locations.put(location.getName(), location);
                        break;
                    }
                }
                save();
                if (success!=null) {
                    success.handle();
                }
            }
        }.execute();
    }

    /**
     * Fetches the subscriber's notices and merges each into AlertStorageManager: a stored alert
     * with the same id is updated, otherwise a new one is created. Notices without an alert object
     * or an id are skipped.
     */
    public void retrieveAlerts(final Context ctx,
                               final CompletionHandler success,
                               final CompletionHandler failure) {
        String path = "subscriber/" + this.subscriptionId + "/notices";
        String queryString = this.signQuery(path, "");
        String queryUrl = this.secureAlertsUrl + this.sharedAccessKey + "/" + path + "?" + queryString;
        final NotificationsManager self = this;
        new JsonRequestTask("GET", queryUrl) {
            @Override
            protected void onResponse(JSONObject resultData) {
                if (isInvalidAccessKeyError(resultData)) {
                    self.generateAndUpdateNewAccessKeys(new CompletionHandler() {
                        @Override
                        public void handle() {
                            self.retrieveAlerts(ctx, success, failure);
                        }
                    }, failure);
                    return;
                }
                JSONArray notices = resultData == null ? null : resultData.optJSONArray("notices");
                if (notices == null) {
                    if (failure!=null) {
                        failure.handle();
                    }
                    return;
                }
                AlertStorageManager storage = AlertStorageManager.getInstance(ctx);
                SimpleDateFormat issueTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z", Locale.ENGLISH);
                for (int index = 0; index < notices.length(); index++) {
                    JSONObject notice = notices.optJSONObject(index);
                    JSONObject alertJSON = notice == null ? null : notice.optJSONObject("alert");
                    // The id comes from the notice, not from its alert object, but only when the
                    // alert object is present.
                    String alertId = alertJSON == null ? null : notice.optString("id", null);
                    if (alertId == null) {
                        continue;
                    }
                    // a stored alert is updated: what the notice lacks keeps its value
                    Alert alert = storage.getAlertById(alertId);
                    if (alert == null) {
                        alert = new Alert();
                        alert.setAlertId(alertId);
                    }
                    if (notice.has("content")) {
                        alert.setMessage(notice.optString("content"));
                    }
                    if (alertJSON.has("code")) {
                        alert.setCode(alertJSON.optString("code"));
                    }
                    try {
                        // issue_time is UTC
                        alert.setIssueDate(issueTimeFormat.parse(alertJSON.getString("issue_time") + " GMT"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ArrayList<String> locationNames = new ArrayList<String>();
                    JSONArray locs = alertJSON.optJSONArray("locations");
                    for (int locIndex = 0; locs != null && locIndex < locs.length(); locIndex++) {
                        locationNames.add(locs.optString(locIndex));
                    }
                    // The names are replaced as a whole, with an empty list when the alert has
                    // none.
                    alert.setLocationNames(locationNames);
                    JSONObject templateValues = alertJSON.optJSONObject("template_values");
                    if (templateValues != null) {
                        alert.setBti((float) templateValues.optDouble("bti", 0.0));
                    }
                    storage.updateAlertOrAdd(alert);
                }
                if (success != null) {
                    success.handle();
                }
            }
        }.execute();
    }

    /**
     * Mirrors the server's location list locally, then chains getSubscriptions; success is
     * reported only after both steps.
     */
    public void retrieveLocations(final CompletionHandler success,
                                  final CompletionHandler failure) {
        String path = "subscriber/" + this.subscriptionId + "/locations";
        String queryString = this.signQuery(path, "");
        String queryUrl = this.secureAlertsUrl + this.sharedAccessKey + "/" + path + "?" + queryString;
        final NotificationsManager self = this;
        new JsonRequestTask("GET", queryUrl) {
            @Override
            protected void onResponse(JSONObject resultData) {
                if (isInvalidAccessKeyError(resultData)) {
                    self.generateAndUpdateNewAccessKeys(new CompletionHandler() {
                        @Override
                        public void handle() {
                            self.retrieveLocations(success, failure);
                        }
                    }, failure);
                    return;
                }
                JSONArray locationList = resultData == null ? null : resultData.optJSONArray("locations");
                if (locationList == null) {
                    if (failure != null) {
                        failure.handle();
                    }
                    return;
                }
                // the server's list wins: known locations (by uuid) are updated, new ones added,
                // the other stored ones removed
                HashMap<String, StnLocation> stale = new HashMap<String, StnLocation>();
                for (StnLocation location : locations.values()) {
                    if (location.getUuid() != null) {
                        stale.put(location.getName(), location);
                    }
                }
                for (int index = 0; index < locationList.length(); index++) {
                    JSONObject locationData = locationList.optJSONObject(index);
                    if (locationData == null) {
                        continue;
                    }
                    // Known locations are matched by uuid; unknown ones are created under their
                    // label.
                    StnLocation location = locationForUuid(locationData.optString("location_id"));
                    if (location == null) {
                        location = new StnLocation(locationData.optString("label"));
                    }
                    // Removal uses the name before updateWithData, which may change it; the entry
                    // is stored again under its new name.
                    stale.remove(location.getName());
                    locations.remove(location.getName());
                    location.updateWithData(locationData);
                    locations.put(location.getName(), location);
                }
                for (String name : stale.keySet()) {
                    locations.remove(name);
                }
                save();
                getSubscriptions(success, failure);
            }
        }.execute();
    }

    public HashMap<String, StnLocation> getLocations() {
        return this.locations;
    }

    /**
     * Linear scan; a null uuid never matches, since only entries with a uuid are compared.
     */
    public StnLocation locationForUuid(String uuid) {
        for (StnLocation location : this.locations.values()) {
            if (location.getUuid() != null && location.getUuid().equals(uuid)) {
                return location;
            }
        }
        return null;
    }

    /**
     * Creates one location on the server. On success the entry gets its uuid, is stored and
     * enabled, and getSubscriptions loads the alert types; when alertTypeStates holds remembered
     * choices, they are applied to this location and pushed through updateSubscriptions, otherwise
     * success is reported directly.
     */
    public void initLocation(final StnLocation location,
                             final CompletionHandler success,
                             final CompletionHandler failure) {
        String path = "subscriber/" + this.subscriptionId + "/locations";
        String queryString = this.signQuery(path, "");
        String queryUrl = this.secureAlertsUrl + this.sharedAccessKey + "/" + path + "?" + queryString;

        this.dirty = true;

        // The mobile entry uses the latest fix, replacing the placeholder coordinates.
        if (location.getName().equals(kMobileLocationName) && this.lastLocation != null) {
            location.setLat(this.lastLocation.getLatitude());
            location.setLng(this.lastLocation.getLongitude());
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        ArrayList<HashMap<String, Object>> locationArr = new ArrayList<HashMap<String, Object>>();
        locationArr.add(locationParams(location));
        params.put("locations", locationArr);

        final NotificationsManager self = this;
        new JsonRequestTask("POST", queryUrl, params) {
            @Override
            protected void onResponse(JSONObject resultData) {
                if (isInvalidAccessKeyError(resultData)) {
                    self.generateAndUpdateNewAccessKeys(new CompletionHandler() {
                        @Override
                        public void handle() {
                            self.initLocation(location, success, failure);
                        }
                    }, failure);
                    return;
                }
                JSONArray locationList = resultData == null ? null : resultData.optJSONArray("locations");
                // Only the first element of the response list is read, as one location is sent.
                JSONObject newLocationData = locationList == null ? null : locationList.optJSONObject(0);
                String newLocationUuid = newLocationData == null ? null : newLocationData.optString("location_id", null);
                if (newLocationUuid == null) {
                    if (failure!=null) {
                        failure.handle();
                    }
                    return;
                }
                location.setUuid(newLocationUuid);
                // Stored under its name, replacing any entry of the same name.
                self.locations.put(location.getName(), location);
                location.setIsEnabled(true);
                self.save();
                // then the location's alert types, set as the user set them before
                self.getSubscriptions(new CompletionHandler() {
                    @Override
                    public void handle() {
                        // Nothing was remembered, so the server's default flags stay as they are.
                        if (self.alertTypeStates.size() == 0) {
                            if (success != null) {
                                success.handle();
                            }
                            return;
                        }
                        for (String code : location.getSubscriptions().keySet()) {
                            Boolean state = self.alertTypeStates.get(code);
                            if (state != null) {
                                location.getSubscriptions().get(code).setSubscribed(state.booleanValue());
                            }
                        }
                        self.updateSubscriptions(success, failure);
                    }
                }, failure);
            }
        }.execute();
    }

    /**
     * Sends the full local state: token, logged-in status and every location with its id and
     * subscriptions. It does nothing without a subscription id or token; the response matters only
     * for key regeneration, after which the ping is sent again.
     */
    public void ping() {
        if (this.subscriptionId == null || this.deviceToken == null) {
            return;
        }

        String path = "subscriber/" + this.subscriptionId + "/ping";
        String queryString = this.signQuery(path, "");
        String queryUrl = this.secureAlertsUrl + this.sharedAccessKey + "/" + path + "?" + queryString;

        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("delivery_token", this.deviceToken);
        postData.put("delivery_type", "GCM");
        postData.put("status", this.loggedIn ? "active" : "inactive");
        postData.put("application_appkey", this.appKey);
        ArrayList<HashMap<String,Object>> locations = new ArrayList<HashMap<String,Object>>();
        for (StnLocation location : this.locations.values()) {
            HashMap<String, Object> item = locationParams(location);
            // Locations carry their id here, so "active" is dropped as in updateLocation.
            item.remove("active");
            item.put("location_id", location.getUuid());
            item.put("subscriptions", subscriptionParams(location));
            locations.add(item);
        }
        postData.put("locations", locations);

        final NotificationsManager self = this;
        new JsonRequestTask("POST", queryUrl, postData) {
            @Override
            protected void onResponse(JSONObject resultData) {
                if (isInvalidAccessKeyError(resultData)) {
                    self.generateAndUpdateNewAccessKeys(new CompletionHandler() {
                        @Override
                        public void handle() {
                            self.ping();
                        }
                    }, null);
                }
            }
        }.execute();
    }

    /**
     * Random per-process id, 32 hex characters, sent as context when keys are provisioned.
     */
    static final String sessionId = UUID.randomUUID().toString().replaceAll("-","");

    /** Set while a migration runs, as the app posts its check again before the first is done. */
    private boolean migrating;

    /**
     * Runs in order: keys (reused or provisioned), register, read the phase-1 alert choices, read
     * the phase-1 locations, add each (initLocation applies the choices), activate, deactivate the
     * phase-1 account. sharedSecret serves as the phase-1 account id. The flag is cleared only on
     * failure, so after a success later calls in this process return at once.
     */
    public void migrateFromPhase1ToPhase2(final String sharedSecret,
                                          String oldAccessKey,
                                          String oldAccessKeySecret,
                                          final CompletionHandler success,
                                          final CompletionHandler failed) {
        if (this.migrating) {
            return;
        }
        this.migrating = true;
        // a failed migration may run again at a later check
        final CompletionHandler failure = new CompletionHandler() {
            @Override
            public void handle() {
                migrating = false;
                if (failed != null) {
                    failed.handle();
                }
            }
        };
        // Old key and Mac are set before any phase-1 request is signed.
        this.setOldSharedAccessKey(oldAccessKey);
        this.setOldSharedAccessKeySecret(oldAccessKeySecret);

        final CompletionHandler registerAndSubscribe = new CompletionHandler() {
            @Override
            public void handle() {
                fetchLegacyAccount(sharedSecret, new CompletionHandler() {
                    @Override
                    public void handle() {
                        retrieveLegacyLocations(sharedSecret, new LegacyLocationsCompletionHandler() {
                            @Override
                            public void handle(List<LegacyLocationsCompletionHandler.LegacyLocation> legacyLocations) {
                                CompletionHandler legacyDone = new CompletionHandler() {
                                    @Override
                                    public void handle() {
                                        deactivateLegacyAccount(sharedSecret, success, failure);
                                    }
                                };
                                // Passing true makes activation follow the last added location.
                                addLegacyLocations(legacyLocations, true, legacyDone, failure);
                            }
                        }, failure);
                    }
                }, failure);
            }
        };

        final CompletionHandler accessKeysSet = new CompletionHandler() {
            @Override
            public void handle() {
                register(registerAndSubscribe, failure);
            }
        };

        // An existing key is reused; provisioning runs only when none is stored.
        if (this.sharedAccessKey != null) {
            accessKeysSet.handle();
        }
        else {
            this.provisionAccessKeys(new CompletionHandler() {
                @Override
                public void handle() {
                    accessKeysSet.handle();
                }
            }, failure);
        }
    }

    /**
     * Callback that receives location search results as a list.
     */
    public interface LocationSearchCompletionHandler {
        void handle(List<SearchLocation> results);
    }

    /**
     * One search hit; lat and lon come from the [lon, lat] coordinates pair parsed in
     * searchLocations.
     */
    public static class SearchLocation {
        public String city;
        public String state;
        public double lon;
        public double lat;
        final NotificationsManager manager;

        public SearchLocation(NotificationsManager manager) {
            this.manager = manager;
        }

        /**
         * Gives "city, state" when both are non-empty, city alone when only it is, otherwise state,
         * which may be null or empty. Example: "Austin" and "TX" give "Austin, TX".
         */
        public String displayName() {
            String str;

            if (city != null && city.length() > 0 && state != null && state.length() > 0)
            {
                str = city + ", " + state;
            } else if (city != null && city.length() > 0) {
                str = city;
            } else {
                str = state;
            }

            return str;
        }
    }
}
