/*
 * Receives the batch of raw strings for a TAF request. On success it starts a TafsParser worker
 * thread over the batch; otherwise it forwards the error to the callback.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.List;

final class TafsResponseHandler implements RequestTextProduct.BatchRequestTextProductCallback {
    final VelocityWeatherAPI api;
    final RequestTextProduct request;
    final VelocityWeatherAPI.RequestTAFsCallback callback;

    TafsResponseHandler(VelocityWeatherAPI velocityWeatherAPI, RequestTextProduct requestTextProduct, VelocityWeatherAPI.RequestTAFsCallback requestTAFsCallback) {
        this.api = velocityWeatherAPI;
        this.request = requestTextProduct;
        this.callback = requestTAFsCallback;
    }

    @Override
    public final void onResponse(List<String> list, Throwable th) {
        // No JSON is read here; a null list with a null error reaches the callback as (null,
        // null).
        if (list == null || th != null) {
            this.callback.onResponse(null, th);
            return;
        }
        // new Handler() binds to the calling thread's Looper, which must exist, so TafsDelivery
        // runs back on this thread.
        Handler handler = new Handler();
        new Thread(new TafsParser(this, list, handler)).start();
    }
}
