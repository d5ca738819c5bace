package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.List;

final class VelocityWeatherAPI$51 implements RequestTextProduct$BatchRequestTextProductCallback {
    final VelocityWeatherAPI api_;
    final RequestTextProduct product_;
    final VelocityWeatherAPI$RequestTropicalConesCallback callback_;

    VelocityWeatherAPI$51(VelocityWeatherAPI api, RequestTextProduct product, VelocityWeatherAPI$RequestTropicalConesCallback callback) {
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
        // A no-argument Handler binds to the Looper of the thread running onResponse, so the final
        // callback fires on that same thread.
        final Handler handler = new Handler();
        new Thread(new VelocityWeatherAPI$51$1(this, responses, handler)).start();
    }
}
