/*
 * Turns the text reply of a product-legends request into a "palettes" JSON array, or reports null
 * plus the error to the caller's callback. On success the array and a Handler go to
 * VelocityWeatherAPI$59$1.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$59 implements Session$RequestTextCallback {
    final VelocityWeatherAPI api;
    final VelocityWeatherAPI$RequestProductLegendsCallback callback;

    VelocityWeatherAPI$59(VelocityWeatherAPI api, VelocityWeatherAPI$RequestProductLegendsCallback callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public final void onResponse(String responseText, Throwable error) {
        // A null text that comes with a null error reaches the callback as (null, null).
        if (responseText == null || error != null) {
            this.callback.onResponse(null, error);
            return;
        }
        try {
            // This throws JSONException if the text is not a JSON object or if "palettes" is
            // missing or not an array; that error then goes to the callback.
            final JSONArray jsonArray = new JSONObject(responseText).getJSONArray("palettes");
            // new Handler() binds to the Looper of the thread calling onResponse, and it throws if
            // that thread has none.
            final Handler handler = new Handler();
            // The palettes are processed on a background thread
            new Thread(new VelocityWeatherAPI$59$1(this, jsonArray, handler)).start();
        } catch (JSONException e) {
            this.callback.onResponse(null, e);
        }
    }
}
