/*
 * Takes the raw text of a single-ship request and pulls out the "ships" → "data" object on the
 * calling thread. It then hands that object and a new Handler to a ShipParser on a fresh worker
 * thread. A request error, a null body or a JSONException goes straight to the callback with a
 * null result, synchronously and with no cancellation check.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

final class ShipResponseHandler implements RequestTextProduct.RequestTextProductCallback {
    final RequestTextProduct request;
    final VelocityWeatherAPI.RequestShipCallback callback;
    final VelocityWeatherAPI api;

    ShipResponseHandler(VelocityWeatherAPI velocityWeatherAPI, RequestTextProduct requestTextProduct, VelocityWeatherAPI.RequestShipCallback requestShipCallback) {
        this.api = velocityWeatherAPI;
        this.request = requestTextProduct;
        this.callback = requestShipCallback;
    }

    @Override
    public final void onResponse(String str, Throwable th) {
        if (str != null && th == null) {
            try {
                JSONObject jSONObject = new JSONObject(str).getJSONObject("ships").getJSONObject("data");
                // new Handler() binds to the Looper of the thread running onResponse, so
                // ShipDelivery later runs back on this thread; that thread must have a Looper.
                Handler handler = new Handler();
                new Thread(new ShipParser(this, jSONObject, handler)).start();
            } catch (JSONException e) {
                this.callback.onResponse(null, e);
            }
        } else {
            // Reached when str is null or th is set; if both are null, the callback receives
            // (null, null).
            this.callback.onResponse(null, th);
        }
    }
}
