/*
 * Batch callback for a marine-forecast request that forwards null and the error on failure,
 * otherwise starts VelocityWeatherAPI$9$1 on a new thread. It keeps the RequestTextProduct so
 * delivery can check cancellation.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.List;

final class VelocityWeatherAPI$9 implements RequestTextProduct$BatchRequestTextProductCallback {
    final VelocityWeatherAPI api;
    final RequestTextProduct product;
    final VelocityWeatherAPI$RequestMarineForecastsCallback callback;

    VelocityWeatherAPI$9(VelocityWeatherAPI api, RequestTextProduct requestTextProduct, VelocityWeatherAPI$RequestMarineForecastsCallback callback) {
        this.api = api;
        this.product = requestTextProduct;
        this.callback = callback;
    }

    @Override
    public final void onResponse(List<String> responses, Throwable error) {
        if (responses == null || error != null) {
            this.callback.onResponse(null, error);
            return;
        }
        // The Handler binds to the calling thread's Looper, so that thread must have one, and it
        // receives the final callback.
        final Handler handler = new Handler();
        new Thread(new VelocityWeatherAPI$9$1(this, responses, handler)).start();
    }
}
