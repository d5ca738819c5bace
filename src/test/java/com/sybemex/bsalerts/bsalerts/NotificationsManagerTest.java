/*
 * Runs NotificationsManager's alert service jobs against the local server on port 18443. Results
 * are checked both through the manager and by reading the subscriber back with hand-signed
 * requests. Each call is given a success and a failure callback from an Outcome, and waitFor idles
 * the main looper until one of them fires. newManager clears the static singletons so that a fresh
 * manager is built from what was saved on the device; this is how persistence is tested. setUp
 * restores the static UniversalSettings values because one test changes them.
 */
package com.sybemex.bsalerts.bsalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;

/** The alert service jobs of the alerts module, called as the app calls them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsManagerTest {
    // inside the stand-in's tornado warning area (Huntsville, AL), and far from every alert
    static final double HSV_LAT = 34.7304, HSV_LON = -86.5861;
    static final double OMAHA_LAT = 41.2565, OMAHA_LON = -95.9345;

    Application app;
    NotificationsManager manager;

    /** Success or failure of one call, waited for on the main looper. */
    static class Outcome {
        /**
         * Null until a callback runs; then true for success, false for failure.
         */
        Boolean ok;
        final CompletionHandler success = () -> ok = true;
        final CompletionHandler failure = () -> ok = false;

        /**
         * If neither callback fires in time, ok is still null and the assertion fails with "no
         * answer".
         */
        boolean await() throws Exception {
            waitFor(() -> ok != null);
            assertNotNull("no answer", ok);
            return ok;
        }
    }

    /** Runs the main looper while background requests finish, until the condition holds (15 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 5 ms and idles the main looper between checks so posted callbacks run. On
        // timeout it returns without failing and leaves the verdict to the caller's own assertion.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // Reset on every run, since the key regeneration test turns regeneration off and installs
        // a purge handler.
        UniversalSettings.disableAccessKeyRegenerate = false;
        UniversalSettings.purgedKeyHandler = null;
        manager = newManager();
    }

    /** The manager as SybeMexApplication.onCreate makes it (after the app starts again: a new singleton). */
    NotificationsManager newManager() throws Exception {
        // Sets the private static instance field of both singletons to null, so getInstance below
        // builds new objects instead of returning the old ones.
        for (Class<?> c : new Class<?>[] { NotificationsManager.class, AlertStorageManager.class }) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        NotificationsManager m = NotificationsManager.getInstance(app);
        m.setAppKey(app.getString(com.lanvira.wx.R.string.bsalerts_app_key));
        m.setSharedSecret(app.getString(com.lanvira.wx.R.string.bsalerts_shared_secret));
        return m;
    }

    void turnOn() throws Exception {
        Outcome on = new Outcome();
        manager.activeAndRegister(on.success, on.failure);
        assertTrue(on.await());
    }

    StnLocation addLocation(String name, double lat, double lon) throws Exception {
        StnLocation location = new StnLocation(name);
        location.setLat(lat);
        location.setLng(lon);
        Outcome added = new Outcome();
        manager.initLocation(location, added.success, added.failure);
        assertTrue(added.await());
        return location;
    }

    /** The subscriber as the alert service keeps it, read with the manager's key. */
    JSONObject serverSubscriber() throws Exception {
        return serverGet("").getJSONObject("subscriber");
    }

    /** A GET of the alert service under the manager's subscriber, signed as the module signs. */
    JSONObject serverGet(String rest) throws Exception {
        // The signed text is the method, the path and the query joined by newlines, for example
        // GET, /v2/<key>/subscriber/<id> and ts=<seconds>; the signature is appended as sig.
        String path = "/v2/" + manager.getSharedAccessKey() + "/subscriber/" + manager.getSubscriptionId() + rest;
        String query = "ts=" + System.currentTimeMillis() / 1000;
        return new JSONObject(http("GET", "https://localhost:18443" + path + "?" + query + "&sig="
                + sign(manager.getSharedAccessKeySecret(), "GET\n" + path + "\n" + query), null));
    }

    /** A call of the phase-1 alert service with the given key and secret. */
    static String phase1(String[] keys, String method, String path, String body) throws Exception {
        long ts = System.currentTimeMillis() / 1000;
        // Phase-1 calls sign only key:timestamp, not the path, using the given secret.
        return http(method, "https://localhost:18443/v1/" + keys[0] + "/" + path + "?ts=" + ts + "&sig="
                + sign(keys[1], keys[0] + ":" + ts), body);
    }

    static String sign(String secret, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // An HMAC-SHA1 is 20 bytes, which base64 turns into 28 characters ending in one '='. That
        // '=' is written as %3D because it goes into a query string.
        return Base64.getUrlEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8))).replace("=", "%3D");
    }

    static String http(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test, with the URL as the message.
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Linear search by label; returns null when the subscriber has no such location.
     */
    static JSONObject serverLocation(JSONObject subscriber, String label) throws Exception {
        JSONArray locations = subscriber.getJSONArray("locations");
        for (int i = 0; i < locations.length(); i++) {
            if (locations.getJSONObject(i).getString("label").equals(label)) {
                return locations.getJSONObject(i);
            }
        }
        return null;
    }

    static double[] point(JSONObject location) throws Exception {
        // location_value holds a JSON document as a string, so it is parsed a second time. Its
        // coordinates are longitude then latitude, and point swaps them to latitude, longitude.
        JSONArray c = new JSONObject(location.getString("location_value")).getJSONArray("coordinates");
        return new double[] { c.getDouble(1), c.getDouble(0) };
    }

    @Test
    public void alertsTurnOnAndOff() throws Exception {
        turnOn();
        assertTrue(manager.isLoggedIn());
        JSONObject subscriber = serverSubscriber();
        assertEquals("active", subscriber.getString("status"));
        assertEquals(app.getString(com.lanvira.wx.R.string.bsalerts_app_key), subscriber.getString("application_appkey"));

        Outcome again = new Outcome();
        // A second activation while already active reports failure.
        manager.activeAndRegister(again.success, again.failure);
        assertFalse(again.await());

        Outcome off = new Outcome();
        manager.deactivate(off.success, off.failure);
        assertTrue(off.await());
        assertFalse(manager.isLoggedIn());
        assertEquals("inactive", serverSubscriber().getString("status"));
        // A fresh manager read from the device is logged out too, so the deactivation was saved.
        assertFalse(newManager().isLoggedIn());
    }

    @Test
    public void pushTokenAndHeartbeatReachTheService() throws Exception {
        // Setting the project number starts the token request; waitFor blocks until the token
        // arrives.
        manager.setGcmProjectNumber(app.getString(com.lanvira.wx.R.string.gcm_project_number));
        waitFor(() -> manager.getDeviceToken() != null);
        String token = manager.getDeviceToken();
        assertTrue(token.startsWith("APA91b"));
        // kept on the device (the app's own start-up manager may save its snapshot meanwhile)
        NotificationsManager[] restored = new NotificationsManager[1];
        waitFor(() -> token.equals((restored[0] = newManager()).getDeviceToken()));
        assertEquals(token, restored[0].getDeviceToken());

        turnOn();
        assertEquals(token, serverSubscriber().getString("delivery_token"));
        // No ping has been sent yet, so the subscriber has no last_ping field.
        assertFalse(serverSubscriber().has("last_ping"));

        manager.ping();
        waitFor(() -> serverSubscriber().has("last_ping"));
        assertTrue(serverSubscriber().has("last_ping"));
    }

    @Test
    public void accessKeyIsRenewedAfterInvalidKeyUnlessRegenerationIsDisabled() throws Exception {
        turnOn();
        addLocation("Home", HSV_LAT, HSV_LON);
        String firstKey = manager.getSharedAccessKey();
        StandInServer.revokeKey(firstKey);

        Outcome retried = new Outcome();
        // With regeneration on, the refused key is replaced and the call still succeeds.
        manager.retrieveLocations(retried.success, retried.failure);
        assertTrue(retried.await());
        assertNotEquals(firstKey, manager.getSharedAccessKey());
        assertEquals("active", serverSubscriber().getString("status"));
        // The renewed key was saved, since a manager rebuilt from the device has it too.
        assertEquals(manager.getSharedAccessKey(), newManager().getSharedAccessKey());

        // newManager above replaced the singleton, so the field is pointed at the current one
        // before the second round.
        manager = NotificationsManager.getInstance(app);
        String secondKey = manager.getSharedAccessKey();
        final int[] purged = new int[1];
        // With regeneration off, the refused call fails, the purge handler runs exactly once, and
        // the old key is kept.
        UniversalSettings.disableAccessKeyRegenerate = true;
        UniversalSettings.purgedKeyHandler = () -> purged[0]++;
        StandInServer.revokeKey(secondKey);
        Outcome refused = new Outcome();
        manager.retrieveLocations(refused.success, refused.failure);
        assertFalse(refused.await());
        assertEquals(1, purged[0]);
        assertEquals(secondKey, manager.getSharedAccessKey());
    }
    @Test
    public void alertsInForceArePulledIntoTheStore() throws Exception {
        turnOn();
        addLocation("Home", HSV_LAT, HSV_LON);
        addLocation("Omaha", OMAHA_LAT, OMAHA_LON);

        Outcome pulled = new Outcome();
        // Only the Home location lies in the warning area, so exactly one alert is stored and it
        // names Home alone.
        manager.retrieveAlerts(app, pulled.success, pulled.failure);
        assertTrue(pulled.await());
        List<Alert> alerts = AlertStorageManager.getInstance(app).getAlerts();
        assertEquals(1, alerts.size());
        Alert tornado = alerts.get(0);
        assertEquals("tw", tornado.getCode());
        assertEquals("Home", tornado.getLocationNamesString());
        assertEquals("Tornado Warning", tornado.getAlertType(app).getAlertTitle());
        assertTrue(tornado.getIssueDate().getTime() <= System.currentTimeMillis());
        // Rebuilding the singletons must keep the stored alert.
        newManager();
        assertEquals(1, AlertStorageManager.getInstance(app).getAlerts().size());
    }

    @Test
    public void mobileLocationFollowsTheDeviceAndCanBeTurnedOff() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        moveDevice(locationManager, HSV_LAT, HSV_LON);
        turnOn();
        manager.enabledCurrentLocation(true);
        // Turning on the current location adds a local location named mobile; it counts as ready
        // once it has a uuid.
        waitFor(() -> manager.getLocationWithName("mobile") != null && manager.getLocationWithName("mobile").getUuid() != null);
        assertEquals(HSV_LAT, point(serverLocation(serverSubscriber(), "mobile"))[0], 1e-6);

        // 200 m north: not sent; 5 km north: sent
        moveDevice(locationManager, HSV_LAT + 0.0018, HSV_LON);
        assertEquals(HSV_LAT, point(serverLocation(serverSubscriber(), "mobile"))[0], 1e-6);
        moveDevice(locationManager, HSV_LAT + 0.045, HSV_LON);
        waitFor(() -> point(serverLocation(serverSubscriber(), "mobile"))[0] != HSV_LAT);
        assertEquals(HSV_LAT + 0.045, point(serverLocation(serverSubscriber(), "mobile"))[0], 1e-6);

        // Turning it off removes mobile both locally and from the subscriber.
        manager.enabledCurrentLocation(false);
        waitFor(() -> manager.getLocationWithName("mobile") == null);
        assertNull(manager.getLocationWithName("mobile"));
        assertNull(serverLocation(serverSubscriber(), "mobile"));
    }

    /** The device's next fix, delivered at the fused provider's next 5 minute update. */
    void moveDevice(LocationManager locationManager, double lat, double lon) throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Moves the main looper's clock on five minutes so the next location update comes due,
        // then waits 300 ms of real time for any request it sends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        long settled = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > settled);
    }
    @Test
    public void phase1AccountMovesToPhase2() throws Exception {
        String[] oldKeys = new String[2];
        Outcome keys = new Outcome();
        // The keys arrive through a custom success callback that sets ok itself, because it
        // receives a key and a secret instead of nothing.
        manager.provisionAccessKeysWithoutSetting((key, secret) -> {
            oldKeys[0] = key;
            oldKeys[1] = secret;
            keys.ok = true;
        }, keys.failure);
        assertTrue(keys.await());
        // a phase-1 account whose device never had a fix, with one place and thunderstorm warnings off
        String id = new JSONObject(phase1(oldKeys, "POST", "saftnet/accounts",
                "{\"platform\":\"C2DM\",\"deviceToken\":\"t\",\"lat\":0,\"lon\":0}")).getString("saftnetId");
        phase1(oldKeys, "PUT", "saftnet/accounts/" + id + "/locations/Office", "{\"lat\":" + HSV_LAT + ",\"lon\":" + HSV_LON + "}");
        phase1(oldKeys, "PUT", "saftnet/accounts/" + id, "{\"tsw\":0}");

        Outcome moved = new Outcome();
        manager.migrateFromPhase1ToPhase2(id, oldKeys[0], oldKeys[1], moved.success, moved.failure);
        // the app checks again before the first migration is done: the second does not start
        manager.migrateFromPhase1ToPhase2(id, oldKeys[0], oldKeys[1], null, null);
        assertTrue(moved.await());
        assertTrue(manager.isLoggedIn());
        JSONObject subscriber = serverSubscriber();
        assertEquals("active", subscriber.getString("status"));
        // The migrated subscriber has just the Office place and no mobile place.
        assertEquals(1, subscriber.getJSONArray("locations").length());
        assertNull(serverLocation(subscriber, "mobile"));
        JSONArray subscriptions = serverGet("/locations/subscriptions/" + serverLocation(subscriber, "Office").getString("location_id"))
                .getJSONObject("subscription_profile").getJSONArray("subscriptions");
        for (int i = 0; i < subscriptions.length(); i++) {
            JSONObject type = subscriptions.getJSONObject(i);
            // Every alert type is subscribed except tsw, which matches the phase-1 setting; the
            // type id serves as the assertion message.
            assertEquals(type.getString("alert_type_xid"), !type.getString("alert_type_xid").equals("tsw"), type.getBoolean("is_subscribed"));
        }
        // After migration the phase-1 account reads as inactive.
        assertEquals(0, new JSONObject(phase1(oldKeys, "GET", "saftnet/accounts/" + id, null)).getInt("active"));
    }

    @Test
    public void defaultLocationsAreSeededAndPlacesNamed() throws Exception {
        turnOn();
        // Cleared first so that only the two places added here are seeded.
        manager.removeAllDefaultLocations();
        manager.addDefaultLocation("Huntsville, AL", HSV_LAT, HSV_LON);
        manager.addDefaultLocation("Omaha, NE", OMAHA_LAT, OMAHA_LON);
        Outcome seeded = new Outcome();
        manager.addAllDefaultLocation(seeded.success, seeded.failure);
        assertTrue(seeded.await());
        assertTrue(manager.getLocationWithName("Omaha, NE").isDefault());
        assertEquals(OMAHA_LON, point(serverLocation(serverSubscriber(), "Omaha, NE"))[1], 1e-6);
        assertNotNull(serverLocation(serverSubscriber(), "Huntsville, AL"));

        String[] place = new String[3];
        Outcome named = new Outcome();
        manager.getLocationMetadataForLatLon(34.70, -86.60, (city, state, postalCode) -> {
            place[0] = city;
            place[1] = state;
            place[2] = postalCode;
            named.ok = true;
        }, named.failure);
        assertTrue(named.await());
        // The callback's three parts, joined with spaces.
        assertEquals("Huntsville AL 35801", place[0] + " " + place[1] + " " + place[2]);
        Outcome nowhere = new Outcome();
        manager.getLocationMetadataForLatLon(0, 0, (city, state, postalCode) -> nowhere.ok = true, nowhere.failure);
        // The point 0,0 gets no place name and reports failure.
        assertFalse(nowhere.await());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stateIsKeptOnTheDevice() throws Exception {
        turnOn();
        StnLocation home = addLocation("Home", HSV_LAT, HSV_LON);
        home.setPhone("555-0100");
        manager.save();
        String saved = app.getSharedPreferences("com.sybemex.bsalerts.bsalerts", Context.MODE_PRIVATE).getString("notification_manager", "");
        // The snapshot saved under notification_manager holds no manager key.
        assertFalse(new JSONObject(saved).has("manager"));
        home.saveImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), app);
        // The image is written in the background, so the test waits until it can be read from
        // disk.
        waitFor(() -> BitmapManager.loadImageFromDisk(home.getUuid(), app) != null);

        NotificationsManager restored = newManager();
        // Drops the bitmap cache, so the image checked below has to come from what was saved.
        BitmapManager.bitmapCache = null;
        assertTrue(restored.isLoggedIn());
        assertEquals(manager.getSubscriptionId(), restored.getSubscriptionId());
        assertEquals(manager.getSharedAccessKey(), restored.getSharedAccessKey());
        StnLocation again = restored.getLocationWithName("Home");
        assertEquals(home.getUuid(), again.getUuid());
        assertEquals("555-0100", again.getPhone());
        // The subscriptions, the phone number and the image all survive the restart.
        assertTrue(again.getSubscriptions().get("tw").isSubscribed());
        assertEquals(8, again.getImage(app).getWidth());
    }
}
