/*
 * Batch callback for an AirSigMet request that forwards null and the error on failure, otherwise
 * parses the responses on a new thread. It keeps the RequestTextProduct for the later cancellation
 * check.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.List;

final class VelocityWeatherAPI$62 implements RequestTextProduct$BatchRequestTextProductCallback {
    final VelocityWeatherAPI api;
    final RequestTextProduct product;
    final VelocityWeatherAPI$RequestAirSigMetCallback callback;

    VelocityWeatherAPI$62(VelocityWeatherAPI api, RequestTextProduct requestTextProduct, VelocityWeatherAPI$RequestAirSigMetCallback callback) {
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
        // The Handler binds to the calling thread's Looper, and that thread receives the final
        // callback.
        final Handler handler = new Handler();
        new Thread(new VelocityWeatherAPI$62$1(this, responses, handler)).start();
    }
}
