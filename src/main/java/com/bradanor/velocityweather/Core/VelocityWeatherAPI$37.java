/*
 * Handles the raw text of a point-query response. Unlike the METAR handlers, it keeps the whole
 * parsed object instead of a nested key, and it also carries the query string forward. Building
 * the PointQuery happens on a new thread, and the Handler made here returns the result to this
 * thread.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$37
  implements RequestTextProduct$RequestTextProductCallback
{
  final VelocityWeatherAPI api;
  final String query;
  final RequestTextProduct request;
  final VelocityWeatherAPI$RequestPointQueryCallback callback;
  
  VelocityWeatherAPI$37(VelocityWeatherAPI api, String query, RequestTextProduct request, VelocityWeatherAPI$RequestPointQueryCallback callback)
  {
    this.api = api;this.query = query;this.request = request;this.callback = callback;
  }
  
  @Override
  public final void onResponse(String response, Throwable error)
  {
    if ((response != null) && (error == null)) {
      try
      {
        JSONObject data = new JSONObject(response);
        
        Handler handler = new Handler();
        // The Handler binds to this thread's Looper, so the callback later runs here and not on
        // the worker.
        new Thread(new VelocityWeatherAPI$37$1(this, data, handler)).start();
      }
      catch (JSONException e)
      {
        // Only response text that is not a JSON object reaches this branch.
        this.callback.onResponse(null, e);
      }
    } else {
      // If the response is null and error is also null, the callback gets null for both.
      this.callback.onResponse(null, error);
    }
  }
}
