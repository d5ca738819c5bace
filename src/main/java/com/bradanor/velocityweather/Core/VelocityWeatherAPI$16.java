/*
 * Receives alert response text and pulls out its alert.data array on the calling thread. It then
 * builds the alert list on a worker thread, and a Handler bound to this thread brings it back.
 * Transport errors and JSON failures go to the callback immediately and skip the cancellation
 * check.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$16
  implements RequestTextProduct$RequestTextProductCallback
{
  final VelocityWeatherAPI api;
  final RequestTextProduct product;
  final VelocityWeatherAPI$RequestAlertsCallback callback;
  
  VelocityWeatherAPI$16(VelocityWeatherAPI api, RequestTextProduct product, VelocityWeatherAPI$RequestAlertsCallback callback)
  {
    this.api = api;
    this.product = product;
    this.callback = callback;
  }
  
  @Override
  public final void onResponse(String response, Throwable error)
  {
    // Error takes precedence over a body. A null response with no error reaches the callback as
    // (null, null).
    if ((error != null) || (response == null)) {
      callback.onResponse(null, error);
    } else {
      try
      {
        JSONArray jsonArray = new JSONObject(response).getJSONObject("alert").getJSONArray("data");
        // Binds to the current thread's Looper, so this must run on a Looper thread; the list
        // comes back here.
        Handler handler = new Handler();
        new Thread(new VelocityWeatherAPI$16$1(this, jsonArray, handler)).start();
      }
      catch (JSONException e)
      {
        // Not valid JSON, or the alert or data key is missing; no worker thread is started.
        callback.onResponse(null, e);
      }
    }
  }
}
