/*
 * Forwards a failed batch request straight to the aircraft reports callback. On success it parses
 * on a new thread and reports on the thread that received the responses, using a Handler created
 * here.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.List;

final class VelocityWeatherAPI$56 implements RequestTextProduct$BatchRequestTextProductCallback {
    final VelocityWeatherAPI api_;
    final RequestTextProduct product_;
    final VelocityWeatherAPI$RequestAircraftReportsCallback callback_;

    VelocityWeatherAPI$56(VelocityWeatherAPI api, RequestTextProduct product, VelocityWeatherAPI$RequestAircraftReportsCallback callback) {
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
        final Handler handler = new Handler();
        new Thread(new VelocityWeatherAPI$56$1(this, responses, handler)).start();
    }
}
