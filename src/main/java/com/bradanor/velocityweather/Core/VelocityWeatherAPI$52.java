/*
 * Bridges a batch text request to the hurricane hunters callback. Failures pass straight through
 * with a null list. Successful responses are handed, with a Handler bound to the current thread,
 * to a worker that parses them.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.List;

final class VelocityWeatherAPI$52 implements RequestTextProduct$BatchRequestTextProductCallback {
    final VelocityWeatherAPI api_;
    final RequestTextProduct product_;
    final VelocityWeatherAPI$RequestHurricaneHuntersCallback callback_;

    VelocityWeatherAPI$52(VelocityWeatherAPI api, RequestTextProduct product, VelocityWeatherAPI$RequestHurricaneHuntersCallback callback) {
        api_ = api;
        product_ = product;
        callback_ = callback;
    }

    @Override
    public final void onResponse(List<String> responses, Throwable error) {
        // The error check comes first, so a non-null list that arrives with an error is still
        // treated as a failure.
        if (responses == null || error != null) {
            callback_.onResponse(null, error);
            return;
        }
        final Handler handler = new Handler();
        new Thread(new VelocityWeatherAPI$52$1(this, responses, handler)).start();
    }
}
