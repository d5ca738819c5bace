/*
 * Worker-thread step that converts the daily data object into a DailyForecast through access$2700
 * and posts it back to the thread that owns the handler.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import org.json.JSONObject;

final class VelocityWeatherAPI$13$1
  implements Runnable
{
  final VelocityWeatherAPI$13 outer;
  final JSONObject object;
  final Handler handler;
  
  VelocityWeatherAPI$13$1(VelocityWeatherAPI$13 outer, JSONObject object, Handler handler)
  {
    this.outer = outer;
    this.object = object;
    this.handler = handler;
  }
  
  @Override
  public final void run()
  {
    DailyForecast dailyForecast = VelocityWeatherAPI.access$2700(object);
    // A null result from access$2700 is not treated as an error here.
    handler.post(new VelocityWeatherAPI$13$1$1(this, dailyForecast));
  }
}
