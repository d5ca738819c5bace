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

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        Boolean ok;
        final CompletionHandler success = () -> ok = true;
        final CompletionHandler failure = () -> ok = false;

        boolean await() {
            long end = System.currentTimeMillis() + 15000;
            while (ok == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            assertNotNull("no answer", ok);
            return ok;
        }
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        org.robolectric.shadows.ShadowLog.stream = System.out; //DEBUG
        app = RuntimeEnvironment.getApplication();
        UniversalSettings.disableAccessKeyRegenerate = false;
        UniversalSettings.purgedKeyHandler = null;
        manager = newManager();
    }

    /** The manager as SybeMexApplication.onCreate makes it (after the app starts again: a new singleton). */
    NotificationsManager newManager() throws Exception {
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

    void turnOn() {
        Outcome on = new Outcome();
        manager.activeAndRegister(on.success, on.failure);
        assertTrue(on.await());
    }

    StnLocation addLocation(String name, double lat, double lon) {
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
        String path = "/v2/" + manager.getSharedAccessKey() + "/subscriber/" + manager.getSubscriptionId();
        String query = "ts=" + System.currentTimeMillis() / 1000;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(manager.getSharedAccessKeySecret().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String sig = Base64.getUrlEncoder().encodeToString(mac.doFinal(("GET\n" + path + "\n" + query).getBytes(StandardCharsets.UTF_8)));
        return new JSONObject(http("GET", "https://localhost:18443" + path + "?" + query + "&sig=" + sig.replace("=", "%3D"), null))
                .getJSONObject("subscriber");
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
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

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
        // no push token yet: the service is told so
        assertFalse(subscriber.has("delivery_token"));

        Outcome again = new Outcome();
        manager.activeAndRegister(again.success, again.failure);
        assertFalse(again.await());

        Outcome off = new Outcome();
        manager.deactivate(off.success, off.failure);
        assertTrue(off.await());
        assertFalse(manager.isLoggedIn());
        assertEquals("inactive", serverSubscriber().getString("status"));
        assertFalse(newManager().isLoggedIn());
    }

    @Test
    public void pushTokenAndHeartbeatReachTheService() throws Exception {
        manager.setGcmProjectNumber("184503957921");
        long end = System.currentTimeMillis() + 15000;
        while (manager.getDeviceToken() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        String token = manager.getDeviceToken();
        assertTrue(token.startsWith("APA91b"));
        assertEquals(token, newManager().getDeviceToken());

        turnOn();
        assertEquals(token, serverSubscriber().getString("delivery_token"));
        assertFalse(serverSubscriber().has("last_ping"));

        manager.ping();
        for (int i = 0; i < 1000 && !serverSubscriber().has("last_ping"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(serverSubscriber().has("last_ping"));
    }

    @Test
    public void accessKeyIsRenewedAfterInvalidKeyUnlessRegenerationIsDisabled() throws Exception {
        turnOn();
        addLocation("Home", HSV_LAT, HSV_LON);
        String firstKey = manager.getSharedAccessKey();
        StandInServer.revokeKey(firstKey);

        Outcome retried = new Outcome();
        manager.retrieveLocations(retried.success, retried.failure);
        assertTrue(retried.await());
        assertNotEquals(firstKey, manager.getSharedAccessKey());
        assertEquals("active", serverSubscriber().getString("status"));
        assertEquals(manager.getSharedAccessKey(), newManager().getSharedAccessKey());

        manager = NotificationsManager.getInstance(app);
        String secondKey = manager.getSharedAccessKey();
        final int[] purged = new int[1];
        UniversalSettings.disableAccessKeyRegenerate = true;
        UniversalSettings.purgedKeyHandler = () -> purged[0]++;
        StandInServer.revokeKey(secondKey);
        Outcome refused = new Outcome();
        manager.retrieveLocations(refused.success, refused.failure);
        assertFalse(refused.await());
        assertEquals(1, purged[0]);
        assertEquals(secondKey, manager.getSharedAccessKey());
    }
}
