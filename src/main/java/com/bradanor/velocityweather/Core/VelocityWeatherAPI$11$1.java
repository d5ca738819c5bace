/*
 * Worker-thread step that converts the hourly data object into a Forecast through access$2500 and
 * posts the result back through the handler.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import org.json.JSONObject;

final class VelocityWeatherAPI$11$1
  implements Runnable
{
  final VelocityWeatherAPI$11 outer;
  final JSONObject object;
  final Handler handler;
  
  VelocityWeatherAPI$11$1(VelocityWeatherAPI$11 outer, JSONObject object, Handler handler)
  {
    this.outer = outer;
    this.object = object;
    this.handler = handler;
  }
  
  @Override
  public final void run()
  {
    Forecast forecast = VelocityWeatherAPI.access$2500(object);
    // Whatever access$2500 returns, including null, is passed on as the result.
    handler.post(new VelocityWeatherAPI$11$1$1(this, forecast));
  }
}
