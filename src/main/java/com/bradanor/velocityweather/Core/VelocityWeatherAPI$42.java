/*
 * Entry point for these batched storm-vector responses. On success it starts a worker thread for
 * parsing; otherwise it sends the error to the callback at once.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.List;

final class VelocityWeatherAPI$42
  implements RequestTextProduct$BatchRequestTextProductCallback
{
  final VelocityWeatherAPI api;
  final RequestTextProduct request;
  final VelocityWeatherAPI$RequestStormVectorsCallback callback;
  
  VelocityWeatherAPI$42(VelocityWeatherAPI api, RequestTextProduct request, VelocityWeatherAPI$RequestStormVectorsCallback callback)
  {
    this.api = api;this.request = request;this.callback = callback;
  }
  
  @Override
  public final void onResponse(List<String> responses, Throwable error)
  {
    if ((responses != null) && (error == null))
    {
      // The Handler binds to the current thread's Looper, so the callback later runs on this
      // thread.
      Handler handler = new Handler();
      new Thread(new VelocityWeatherAPI$42$1(this, responses, handler)).start();
    }
    else
    {
      // If both the list and the error are null, the callback gets null for both arguments.
      this.callback.onResponse(null, error);
    }
  }
}
