/*
 * Shared setup for the map tests. start launches StandInServer and gives the Engine singleton an
 * issued key and secret. mapView builds a laid-out WeatherMapView in a Robolectric activity, and
 * map wraps that view in a WeatherMapExt configured through its callback. tap and await drive
 * simulated touches and the paused main looper. Tests call start first so that layers created
 * later find credentials on the Engine.
 */
package com.bradanor.velocityweather.Map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;

import com.bradanor.velocityweather.Core.Engine;
import com.bradanor.webapi.BaronWebConnector;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lanvira.wx.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The map SDK on the stand-in server: a key from its keystore for the Engine, an activity showing
 * a WeatherMapView, and waiting for the server's answers.
 */
final class MapStandIn {
    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private MapStandIn() {
    }

    /** Starts the server and gives the Engine a key and secret its keystore issued; returns them. */
    static BaronWebConnector.Auth start() throws Exception {
        StandInServer.start();
        Context c = RuntimeEnvironment.getApplication();
        BaronWebConnector.Auth auth = new BaronWebConnector(null, new BaronWebConnector.BaronWebApiDetails(c.getString(R.string.server_id),
                c.getString(R.string.server_mobile), c.getString(R.string.server_mobile_secure), c.getString(R.string.server_g2),
                c.getString(R.string.server_textproducts), c.getString(R.string.bsalerts_app_key), c.getString(R.string.bsalerts_shared_secret),
                "v1", "test"), (level, text) -> { }).initAuth();
        // The Engine is a process-wide singleton, so every layer made later in the test reads
        // these credentials from it.
        Engine.getInstance().setKeyAndSecret(auth.appKey, auth.sharedSecret);
        return auth;
    }

    /** A laid-out map view filling an activity's screen. */
    static WeatherMapView mapView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeatherMapView view = new WeatherMapView(activity, null);
        activity.setContentView(view);
        // Advances the paused looper in 10 ms steps until layout gives the view a width; unlike
        // await, this loop has no time limit.
        while (view.getWidth() == 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return view;
    }

    /** The map on the view, loaded and set up as the map page sets it up, looking at target. */
    static WeatherMapExt map(WeatherMapView view, LatLng target, float zoom) {
        // One-element array so the callback can reach the map built in this same statement.
        WeatherMapExt[] map = new WeatherMapExt[1];
        // The callback ignores its error argument and, whenever it is called, sets a refresh
        // period of 1 and an animation step of 600.
        map[0] = new WeatherMapExt(view, (Activity) view.getContext(), error -> {
            map[0].setRefreshPeriod(1);
            map[0].setAnimationStep(600);
        });
        map[0].moveCamera(target, zoom);
        // idle runs the posted work so the camera move and map setup finish before the map is
        // handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Taps the middle of the marker's icon. */
    static void tap(GoogleMap map, Marker marker) {
        // getScreenRect turns the icon's bounds into screen pixels through the current projection;
        // the centre of that rectangle lands on this marker.
        Rect icon = marker.getScreenRect(map.getProjection(), RuntimeEnvironment.getApplication());
        map.tap(new Point(icon.centerX(), icon.centerY()));
    }

    static GoogleMap googleMap(WeatherMapView view) {
        // The GoogleMap belongs to the MapView that is the WeatherMapView's first child.
        return ((MapView) view.getChildAt(0)).getMap();
    }

    /** Runs the main looper, 50 ms of its clock at a time, until done (at most 20 s). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The limit is wall time, while idleFor advances only the looper's clock; the short real
        // sleep lets background fetches finish.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
