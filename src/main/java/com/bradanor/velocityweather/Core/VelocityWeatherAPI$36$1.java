/*
 * Worker step of this METAR chain: builds a Condition from the "data" object on a separate thread
 * and posts delivery back through the Handler.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import org.json.JSONObject;

final class VelocityWeatherAPI$36$1 implements Runnable
{
  final VelocityWeatherAPI$36 parent;
  final JSONObject data;
  final Handler handler;
  
  VelocityWeatherAPI$36$1(VelocityWeatherAPI$36 parent, JSONObject data, Handler handler)
  {
    this.parent = parent;this.data = data;this.handler = handler;
  }
  
  @Override
  public final void run()
  {
    // This runs on the thread started by VelocityWeatherAPI$36; only the post below returns to the
    // Handler's thread.
    Condition condition = VelocityWeatherAPI.access$3100(this.data);
    
    this.handler.post(new VelocityWeatherAPI$36$1$1(this, condition));
  }
}
