/*
 * Receives the hourly forecast response text and extracts its ndfd_hourly.data object on the
 * calling thread. It then builds the Forecast on a worker thread and delivers it via a Handler
 * bound to this thread. Errors skip both the worker thread and the cancellation check.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$11
  implements RequestTextProduct$RequestTextProductCallback
{
  final VelocityWeatherAPI api;
  final RequestTextProduct product;
  final VelocityWeatherAPI$RequestNDFDHourlyCallback callback;
  
  VelocityWeatherAPI$11(VelocityWeatherAPI api, RequestTextProduct product, VelocityWeatherAPI$RequestNDFDHourlyCallback callback)
  {
    this.api = api;
    this.product = product;
    this.callback = callback;
  }
  
  @Override
  public final void onResponse(String data, Throwable error)
  {
    // A null body with no error is passed on as (null, null).
    if ((error != null) || (data == null)) {
      callback.onResponse(null, error);
    } else {
      try
      {
        JSONObject jsonObject = new JSONObject(data).getJSONObject("ndfd_hourly").getJSONObject("data");
        // Needs a Looper on the current thread, and the result later returns to this thread.
        Handler handler = new Handler();
        new Thread(new VelocityWeatherAPI$11$1(this, jsonObject, handler)).start();
      }
      catch (JSONException e)
      {
        // Raised when the text is not JSON or either key is missing; reported synchronously.
        callback.onResponse(null, e);
      }
    }
  }
}
