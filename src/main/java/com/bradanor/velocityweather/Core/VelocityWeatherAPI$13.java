/*
 * Receives the daily forecast response text and extracts its ndfd_basic.data object on the calling
 * thread. It then builds the DailyForecast on a worker thread, and a Handler bound to this thread
 * brings it back. Failures are sent to the callback immediately and skip the cancellation check.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$13
  implements RequestTextProduct$RequestTextProductCallback
{
  final VelocityWeatherAPI api;
  final RequestTextProduct product;
  final VelocityWeatherAPI$RequestNDFDDailyCallback callback;
  
  VelocityWeatherAPI$13(VelocityWeatherAPI api, RequestTextProduct product, VelocityWeatherAPI$RequestNDFDDailyCallback callback)
  {
    this.api = api;
    this.product = product;
    this.callback = callback;
  }
  
  @Override
  public final void onResponse(String data, Throwable error)
  {
    // Any error wins over a body. A null body with no error yields (null, null).
    if ((error != null) || (data == null)) {
      callback.onResponse(null, error);
    } else {
      try
      {
        JSONObject jsonObject = new JSONObject(data).getJSONObject("ndfd_basic").getJSONObject("data");
        // The no-argument constructor ties delivery to this thread's Looper, so this method must
        // run on a Looper thread.
        Handler handler = new Handler();
        new Thread(new VelocityWeatherAPI$13$1(this, jsonObject, handler)).start();
      }
      catch (JSONException e)
      {
        // The text is not valid JSON, or ndfd_basic or data is missing.
        callback.onResponse(null, e);
      }
    }
  }
}
