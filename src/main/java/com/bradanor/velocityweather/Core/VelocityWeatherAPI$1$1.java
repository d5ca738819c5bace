/*
 * Runs on a worker thread, turns the moon events array into a list, and posts that list back
 * through the handler for delivery.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.List;

import org.json.JSONArray;

final class VelocityWeatherAPI$1$1
  implements Runnable
{
  final VelocityWeatherAPI$1 outer;
  final JSONArray events;
  final Handler handler;
  
  VelocityWeatherAPI$1$1(VelocityWeatherAPI$1 outer, JSONArray events, Handler handler)
  {
    this.outer = outer;
    this.events = events;
    this.handler = handler;
  }
  
  @Override
  public final void run()
  {
    List list = VelocityWeatherAPI.parseMoonEvents(events);
    // The posted runnable runs on the thread whose Looper the handler is bound to, not on this
    // worker thread.
    handler.post(new VelocityWeatherAPI$1$1$1(this, list));
  }
}
