/*
 * Helpers shared by the SDK tests. signIn starts StandInServer, builds the web API details from
 * the app's string resources, obtains a key and secret, and installs them in Engine with SSL on,
 * so it must run before any SDK call. assertComputed allows for data that change with the clock
 * between the start and the check. map converts lists for comparison. Result collects one
 * asynchronous callback and runs the main looper while waiting for it.
 */
package com.bradanor.velocityweather.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bradanor.webapi.BaronWebConnector;
import com.lanvira.wx.R;

import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import standin.server.StandInServer;

/**
 * The SDK set up as the app sets it up: a key and secret from the keystore (through the web API
 * client and the hosts of res/values/servers.xml) handed to Engine.setKeyAndSecret. The SDK's own
 * hosts point at the stand-in server through the velocityweather.hosts settings (pom.xml).
 */
final class StandInSdk {
    private StandInSdk() {
    }

    static BaronWebConnector.Auth signIn() throws Exception {
        StandInServer.start();
        Context c = RuntimeEnvironment.getApplication();
        BaronWebConnector.BaronWebApiDetails details = new BaronWebConnector.BaronWebApiDetails(c.getString(R.string.server_id),
                c.getString(R.string.server_mobile), c.getString(R.string.server_mobile_secure), c.getString(R.string.server_g2),
                c.getString(R.string.server_textproducts), c.getString(R.string.bsalerts_app_key),
                c.getString(R.string.bsalerts_shared_secret), "v1", "test");
        BaronWebConnector.Auth[] auth = new BaronWebConnector.Auth[1];
        // The one-element array lets the lambda read auth[0] once initAuth has returned and it is
        // stored; while initAuth runs, the element is still null.
        auth[0] = new BaronWebConnector(() -> auth[0], details, (level, text) -> { }).initAuth();
        // SSL is switched on before the key is set; EngineTest shows that both reach the active
        // session.
        Engine.getInstance().setUseSSL(true);
        Engine.getInstance().setKeyAndSecret(auth[0].appKey, auth[0].sharedSecret);
        return auth[0];
    }

    /**
     * Asserts that actual is what the stand-in computes at `start` (before the calls) or now: its
     * data turn with the clock, so a period may have ended while the calls ran.
     */
    static <T> void assertComputed(Instant start, Function<Instant, T> computed, T actual) {
        // Compares with the value for now first, and only on a mismatch with the value for start,
        // so a result from either side of a period change passes; a failure reports the start
        // value as expected.
        if (!actual.equals(computed.apply(Instant.now()))) {
            assertEquals(computed.apply(start), actual);
        }
    }

    /** The list's items mapped one by one. */
    static <T> List<Object> map(List<T> items, Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        for (T item : items) {
            out.add(f.apply(item));
        }
        return out;
    }

    /** What one callback got. */
    static final class Result<T> {
        volatile boolean called;
        volatile T value;
        volatile Throwable error;

        /**
         * called is written last and all fields are volatile, so a waiter that sees called also
         * sees value and error.
         */
        void set(T value, Throwable error) {
            this.value = value;
            this.error = error;
            called = true;
        }

        /** Runs the main looper until the callback came (at most 20 s); fails on an error. */
        T await() throws InterruptedException {
            awaitAny();
            if (error != null) {
                throw new AssertionError("callback error", error);
            }
            return value;
        }

        Throwable awaitError() throws InterruptedException {
            awaitAny();
            // Needs both a non-null error and a null value; a callback that delivered both fails.
            assertTrue("an error was expected, got " + value, error != null && value == null);
            return error;
        }

        private void awaitAny() throws InterruptedException {
            // A real-clock deadline of 20 s; the loop idles the main looper every 5 ms so that
            // callbacks posted there run.
            long end = System.currentTimeMillis() + 20000;
            while (!called && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            // One more idle after the loop runs any work the callback posted before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no callback", called);
        }
    }
}
