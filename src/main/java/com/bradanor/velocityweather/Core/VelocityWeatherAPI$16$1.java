/*
 * Worker-thread step that turns the alert data array into a list through access$1200 and posts
 * that list to the handler's thread.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.List;

import org.json.JSONArray;

final class VelocityWeatherAPI$16$1
  implements Runnable
{
  final VelocityWeatherAPI$16 outer;
  final JSONArray array;
  final Handler handler;
  
  VelocityWeatherAPI$16$1(VelocityWeatherAPI$16 outer, JSONArray array, Handler handler)
  {
    this.outer = outer;
    this.array = array;
    this.handler = handler;
  }
  
  @Override
  public final void run()
  {
    List list = VelocityWeatherAPI.access$1200(array);
    // The list is handed over unchanged; any filtering is done by access$1200.
    handler.post(new VelocityWeatherAPI$16$1$1(this, list));
  }
}
