/*
 * Takes the raw text of a CWOP request and pulls out the "cwops" → "data" object on the calling
 * thread. It then hands that object and a new Handler to a FirstCwopParser on a fresh worker
 * thread. A request error, a null body or a JSONException from the extraction goes straight to the
 * callback with a null result, synchronously and with no cancellation check.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

final class FirstCwopResponseHandler implements RequestTextProduct.RequestTextProductCallback {
    final RequestTextProduct request;
    final VelocityWeatherAPI.RequestCWOPCallback callback;
    final VelocityWeatherAPI api;

    FirstCwopResponseHandler(VelocityWeatherAPI velocityWeatherAPI, RequestTextProduct requestTextProduct, VelocityWeatherAPI.RequestCWOPCallback requestCWOPCallback) {
        this.api = velocityWeatherAPI;
        this.request = requestTextProduct;
        this.callback = requestCWOPCallback;
    }

    @Override
    public final void onResponse(String str, Throwable th) {
        // When str is null and th is also null, the callback receives null for both arguments.
        if (th != null || str == null) {
            this.callback.onResponse(null, th);
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject(str).getJSONObject("cwops").getJSONObject("data");
            // new Handler() binds to the Looper of the thread running onResponse, so the later
            // delivery comes back to this thread; that thread must have a Looper.
            Handler handler = new Handler();
            new Thread(new FirstCwopParser(this, jSONObject, handler)).start();
        } catch (JSONException e) {
            this.callback.onResponse(null, e);
        }
    }
}
