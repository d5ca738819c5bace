/*
 * Receives the text response of a sun events request and walks down to astronomy.data.sun. It then
 * starts a new thread running VelocityWeatherAPI$23$1 to parse that object. Transport errors and
 * JSON errors reach the callback directly on the calling thread.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$23 implements RequestTextProduct$RequestTextProductCallback {

    final VelocityWeatherAPI api;

    final RequestTextProduct product;

    final VelocityWeatherAPI$RequestSunEventsCallback callback;

    VelocityWeatherAPI$23(final VelocityWeatherAPI api, final RequestTextProduct rtp, final VelocityWeatherAPI$RequestSunEventsCallback c) {
        this.api = api;
        this.product = rtp;
        this.callback = c;
     }

    public final void onResponse(String body, Throwable error) {
        JSONObject sun;
        if (body == null || error != null) {
            this.callback.onResponse(null, error);
            return;
        }

        try {
            // Each getJSONObject throws JSONException if its key is missing or is not an object,
            // so one missing level sends control to the catch.
            sun = (new JSONObject(body)).getJSONObject("astronomy").getJSONObject("data").getJSONObject("sun");
            // The no-argument Handler uses the calling thread's Looper, so that thread must have
            // one, and it is where SunEvents arrives.
            Handler handler = new Handler();
            (new Thread(new VelocityWeatherAPI$23$1(this, sun, handler))).start();
        } catch (JSONException e) {
            this.callback.onResponse(null, e);
        }

    }
}
