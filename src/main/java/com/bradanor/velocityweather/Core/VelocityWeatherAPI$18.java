/*
 * Receives the raw text response for a single buoy request and extracts the buoys.data object. It
 * then starts a new thread running VelocityWeatherAPI$18$1 to parse that object. Transport errors
 * and JSON errors go straight to the callback on the calling thread.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$18 implements RequestTextProduct$RequestTextProductCallback {

    final VelocityWeatherAPI api;
    final RequestTextProduct product;
    final VelocityWeatherAPI$RequestBuoyCallback callback;

    VelocityWeatherAPI$18(final VelocityWeatherAPI api, final RequestTextProduct rtp, final VelocityWeatherAPI$RequestBuoyCallback c) {
        this.api = api;
        this.product = rtp;
        this.callback = c;
    }

    public final void onResponse(String body, Throwable error) {
        JSONObject data;
        if (body == null || error != null) {
            this.callback.onResponse(null, error);
            return;
        }

        try {
            // getJSONObject throws JSONException when buoys or data is missing or is not an
            // object, and that exception reaches the catch below.
            data = (new JSONObject(body)).getJSONObject("buoys").getJSONObject("data");
            // A no-argument Handler binds to the current thread's Looper, so this method must run
            // on a thread that has one. The parsed result is delivered back on that same thread.
            Handler handler = new Handler();
            (new Thread(new VelocityWeatherAPI$18$1(this, data, handler))).start();
        } catch (JSONException e) {
            this.callback.onResponse(null, e);
        }

    }
}
