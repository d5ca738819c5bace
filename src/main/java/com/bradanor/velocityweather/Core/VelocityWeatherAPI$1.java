/*
 * Receives the raw moon response text, pulls out the astronomy.data.moon.events array on the
 * calling thread, then parses that array on a new worker thread. The worker posts its result back
 * through a Handler created here. Transport errors and JSON path failures go straight to the
 * callback on the calling thread, without the cancellation check.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$1
  implements RequestTextProduct$RequestTextProductCallback
{
  final VelocityWeatherAPI api;
  final RequestTextProduct product;
  final VelocityWeatherAPI$RequestMoonEventsCallback callback;
  
  VelocityWeatherAPI$1(VelocityWeatherAPI api, RequestTextProduct product, VelocityWeatherAPI$RequestMoonEventsCallback callback)
  {
    this.api = api;
    this.product = product;
    this.callback = callback;
  }
  
  @Override
  public final void onResponse(String data, Throwable error)
  {
    if ((error != null) || (data == null)) {
      // A null body that arrives with no error reaches the callback as (null, null).
      callback.onResponse(null, error);
    } else {
      try
      {
        JSONArray jsonArray = new JSONObject(data).getJSONObject("astronomy").getJSONObject("data").getJSONObject("moon").getJSONArray("events");
        // A no-argument Handler binds to the current thread's Looper, so this callback must run on
        // a Looper thread, and the parsed list is delivered on that same thread.
        Handler handler = new Handler();
        new Thread(new VelocityWeatherAPI$1$1(this, jsonArray, handler)).start();
      }
      catch (JSONException e)
      {
        // A missing key or malformed text anywhere along the path ends the request here, and no
        // worker thread is started.
        callback.onResponse(null, e);
      }
    }
  }
}
