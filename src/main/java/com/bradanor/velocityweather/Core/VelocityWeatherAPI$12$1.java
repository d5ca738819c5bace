/*
 * Worker-thread step that turns the moon object into a MoonPhase through access$600 and posts it
 * back to the handler's thread.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import org.json.JSONObject;

final class VelocityWeatherAPI$12$1
  implements Runnable
{
  final VelocityWeatherAPI$12 outer;
  final JSONObject object;
  final Handler handler;
  
  VelocityWeatherAPI$12$1(VelocityWeatherAPI$12 outer, JSONObject object, Handler handler)
  {
    this.outer = outer;
    this.object = object;
    this.handler = handler;
  }
  
  @Override
  public final void run()
  {
    MoonPhase moonPhase = VelocityWeatherAPI.access$600(object);
    // The result, null or not, goes on unchanged to the delivery step, which checks cancellation.
    handler.post(new VelocityWeatherAPI$12$1$1(this, moonPhase));
  }
}
