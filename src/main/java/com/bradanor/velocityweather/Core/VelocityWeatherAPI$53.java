/*
 * Receives the batch responses for spaghetti plots and forwards any failure at once. On success it
 * parses on a new thread and reports back on the thread that called onResponse, via the Handler
 * created there.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.List;

final class VelocityWeatherAPI$53 implements RequestTextProduct$BatchRequestTextProductCallback {
    final VelocityWeatherAPI api_;
    final RequestTextProduct product_;
    final VelocityWeatherAPI$RequestSpaghettiPlotsCallback callback_;

    VelocityWeatherAPI$53(VelocityWeatherAPI api, RequestTextProduct product, VelocityWeatherAPI$RequestSpaghettiPlotsCallback callback) {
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
        // The Handler must be created here, on the receiving thread, because the worker thread has
        // to post its result back to that thread.
        final Handler handler = new Handler();
        new Thread(new VelocityWeatherAPI$53$1(this, responses, handler)).start();
    }
}
