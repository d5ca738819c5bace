/*
 * Handles the raw text of a METAR response. It pulls the "data" object out of "metars" and starts
 * a new thread that parses it into a Condition, and the Handler created here carries the result
 * back to this thread. Every failure before that thread starts goes straight to the caller's
 * callback, so onResponse must run on a thread with a Looper.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$35
  implements RequestTextProduct$RequestTextProductCallback
{
  final VelocityWeatherAPI api;
  final RequestTextProduct request;
  final VelocityWeatherAPI$RequestMetarCallback callback;
  
  VelocityWeatherAPI$35(VelocityWeatherAPI api, RequestTextProduct request, VelocityWeatherAPI$RequestMetarCallback callback)
  {
    this.api = api;this.request = request;this.callback = callback;
  }
  
  @Override
  public final void onResponse(String response, Throwable error)
  {
    if ((error == null) && (response != null)) {
      try
      {
        // A missing "metars" or "data" key, or text that is not JSON, throws JSONException, which
        // is reported synchronously below.
        JSONObject data = new JSONObject(response).getJSONObject("metars").getJSONObject("data");
        
        Handler handler = new Handler();
        
        new Thread(new VelocityWeatherAPI$35$1(this, data, handler)).start();
      }
      catch (JSONException e)
      {
        this.callback.onResponse(null, e);
      }
    } else {
      // When both response and error are null, the callback receives null for both arguments.
      this.callback.onResponse(null, error);
    }
  }
}
