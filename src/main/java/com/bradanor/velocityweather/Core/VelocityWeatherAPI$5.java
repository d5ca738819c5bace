/*
 * Receives the batch text responses for a TFR request. Failures go to the callback at once, and
 * successes are parsed on a worker thread that replies through a Handler.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.List;

final class VelocityWeatherAPI$5
  implements RequestTextProduct$BatchRequestTextProductCallback
{

  @Override
  public final void onResponse(List<String> list, Throwable throwable)
  {
    // A null list or any error is a failure. If both are null, the callback is called with two
    // nulls.
    if (list == null || throwable != null)
    {
      callback.onResponse(null, throwable);
      return;
    } else
    {
      // The no-argument Handler binds to this thread's Looper so that results return here, and it
      // throws when the thread lacks one.
      Handler handler = new Handler();
      Thread thread = new Thread(new VelocityWeatherAPI$5$1(this, list, handler));
      thread.start();
      return;
    }
  }

  final VelocityWeatherAPI api;
  final RequestTextProduct product;
  final VelocityWeatherAPI$RequestTFRsCallback callback;

  VelocityWeatherAPI$5(VelocityWeatherAPI api, RequestTextProduct product,
      VelocityWeatherAPI$RequestTFRsCallback callback)
  {
    this.api = api;
    this.product = product;
    this.callback = callback;
  }
}
