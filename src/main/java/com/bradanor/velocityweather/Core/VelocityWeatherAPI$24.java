/*
 * Handles the combined text bodies of a batch ship request. A null list or any error goes to the
 * callback at once; otherwise a new thread parses the bodies through VelocityWeatherAPI$24$1.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.List;

final class VelocityWeatherAPI$24 implements RequestTextProduct$BatchRequestTextProductCallback {

    final VelocityWeatherAPI api;

    final RequestTextProduct product;

    final VelocityWeatherAPI$RequestShipsCallback callback;

    VelocityWeatherAPI$24(final VelocityWeatherAPI api, final RequestTextProduct rtp, final VelocityWeatherAPI$RequestShipsCallback c) {
        this.api = api;
        this.product = rtp;
        this.callback = c;
    }

    public final void onResponse(List<String> bodies, Throwable error) {
        if (bodies == null || error != null) {
            this.callback.onResponse(null, error);
        } else {
            // The calling thread's Looper backs this Handler, so that thread must have one, and
            // the ship list is delivered there.
            Handler handler = new Handler();
            (new Thread(new VelocityWeatherAPI$24$1(this, bodies, handler))).start();
        }
    }
}
