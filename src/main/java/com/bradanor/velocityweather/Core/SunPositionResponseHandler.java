/*
 * Takes the raw text of an astronomy request and pulls out the "astronomy" → "data" → "sun" object
 * on the calling thread. It then hands that object and a new Handler to a SunPositionParser on a
 * fresh worker thread. A request error, a null body or a JSONException from any of the three
 * lookups goes straight to the callback with a null result.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

final class SunPositionResponseHandler implements RequestTextProduct.RequestTextProductCallback {
    final RequestTextProduct request;
    final VelocityWeatherAPI.RequestSunPositionCallback callback;
    final VelocityWeatherAPI api;

    SunPositionResponseHandler(VelocityWeatherAPI velocityWeatherAPI, RequestTextProduct requestTextProduct, VelocityWeatherAPI.RequestSunPositionCallback requestSunPositionCallback) {
        this.api = velocityWeatherAPI;
        this.request = requestTextProduct;
        this.callback = requestSunPositionCallback;
    }

    @Override
    public final void onResponse(String str, Throwable th) {
        // When str is null and th is also null, the callback receives null for both arguments.
        if (str == null || th != null) {
            this.callback.onResponse(null, th);
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject(str).getJSONObject("astronomy").getJSONObject("data").getJSONObject("sun");
            // new Handler() binds to the Looper of the thread running onResponse, so the later
            // delivery comes back to this thread; that thread must have a Looper.
            Handler handler = new Handler();
            new Thread(new SunPositionParser(this, jSONObject, handler)).start();
        } catch (JSONException e) {
            this.callback.onResponse(null, e);
        }
    }
}
