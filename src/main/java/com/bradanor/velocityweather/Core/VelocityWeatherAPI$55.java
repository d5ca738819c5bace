/*
 * Receives the batch responses for tropical histories. A null list or any error goes straight to
 * the callback; otherwise a worker thread parses the responses and replies through a Handler bound
 * to the current thread.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.List;

final class VelocityWeatherAPI$55 implements RequestTextProduct$BatchRequestTextProductCallback {
    final VelocityWeatherAPI api_;
    final RequestTextProduct product_;
    final VelocityWeatherAPI$RequestTropicalHistoriesCallback callback_;

    VelocityWeatherAPI$55(VelocityWeatherAPI api, RequestTextProduct product, VelocityWeatherAPI$RequestTropicalHistoriesCallback callback) {
        api_ = api;
        product_ = product;
        callback_ = callback;
    }

    @Override
    public final void onResponse(List<String> responses, Throwable error) {
        if (responses == null || error != null) {
            callback_.onResponse(null, error);
            return;
        }
        // Creating the Handler before starting the thread ensures the worker has a target on this
        // thread to post its result to.
        final Handler handler = new Handler();
        new Thread(new VelocityWeatherAPI$55$1(this, responses, handler)).start();
    }
}
