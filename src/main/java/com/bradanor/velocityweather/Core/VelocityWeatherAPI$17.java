/*
 * Callback for a batch of buoy text responses. On success it starts a worker thread that parses
 * them all. A Handler made on the calling thread brings the result back.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.List;

final class VelocityWeatherAPI$17
  implements RequestTextProduct$BatchRequestTextProductCallback
{
  final VelocityWeatherAPI api;
  final RequestTextProduct product;
  final VelocityWeatherAPI$RequestBuoysCallback callback;
  
  VelocityWeatherAPI$17(VelocityWeatherAPI api, RequestTextProduct product, VelocityWeatherAPI$RequestBuoysCallback callback)
  {
    this.api = api;
    this.product = product;
    this.callback = callback;
  }
  
  @Override
  public final void onResponse(List<String> data, Throwable error)
  {
    // One error fails the whole batch. A null list with no error is passed on as (null, null).
    if ((data == null) || (error != null)) {
      callback.onResponse(null, error);
    } else {
      // Captures the calling thread's Looper, where the merged list is delivered.
      Handler handler = new Handler();
      new Thread(new VelocityWeatherAPI$17$1(this, data, handler)).start();
    }
  }
}
