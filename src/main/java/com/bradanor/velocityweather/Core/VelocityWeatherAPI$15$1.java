/*
 * Worker-thread step that parses the alert data array into a list with parsePolyAlerts and posts
 * it back through the handler.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.List;

import org.json.JSONArray;

final class VelocityWeatherAPI$15$1
  implements Runnable
{
  final VelocityWeatherAPI$15 outer;
  final JSONArray events;
  final Handler handler;
  
  VelocityWeatherAPI$15$1(VelocityWeatherAPI$15 outer, JSONArray events, Handler handler)
  {
    this.outer = outer;
    this.events = events;
    this.handler = handler;
  }
  
  @Override
  public final void run()
  {
    List list = VelocityWeatherAPI.parsePolyAlerts(events);
    // Delivery and the cancellation check happen on the handler's thread, not here.
    handler.post(new VelocityWeatherAPI$15$1$1(this, list));
  }
}
