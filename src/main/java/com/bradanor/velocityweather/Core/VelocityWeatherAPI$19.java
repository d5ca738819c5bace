/*
 * Handles the combined text bodies of a batch buoy request. A null list or any error goes straight
 * to the callback on the calling thread; otherwise a new thread parses every body through
 * VelocityWeatherAPI$19$1.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.List;

final class VelocityWeatherAPI$19 implements RequestTextProduct$BatchRequestTextProductCallback {

    final VelocityWeatherAPI api;

    final RequestTextProduct product;

    final VelocityWeatherAPI$RequestBuoysCallback callback;

    VelocityWeatherAPI$19(final VelocityWeatherAPI api, final RequestTextProduct rtp, final VelocityWeatherAPI$RequestBuoysCallback c) {
        this.api = api;
        this.product = rtp;
        this.callback = c;
    }

    public final void onResponse(List<String> bodies, Throwable error) {
        if (bodies == null || error != null) {
            this.callback.onResponse(null, error);
        } else {
            // The Handler binds to the calling thread's Looper, and that thread is where the final
            // list is delivered.
            Handler handler = new Handler();
            (new Thread(new VelocityWeatherAPI$19$1(this, bodies, handler))).start();
        }
    }
}
