/*
 * Worker step of the point-query chain: builds a PointQuery from the whole response object plus
 * the original query string, then posts it back through the Handler.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import com.bradanor.velocityweather.Core.PointQuery.PointQuery;

import org.json.JSONObject;

final class VelocityWeatherAPI$37$1 implements Runnable
{
  final VelocityWeatherAPI$37 parent;
  final JSONObject data;
  final Handler handler;
  
  VelocityWeatherAPI$37$1(VelocityWeatherAPI$37 parent, JSONObject data, Handler handler)
  {
    this.parent = parent;this.data = data;this.handler = handler;
  }
  
  @Override
  public final void run()
  {
    // The query comes from VelocityWeatherAPI$37, which stored it when the request began; the JSON
    // alone is not enough.
    PointQuery pointQuery = VelocityWeatherAPI.access$700(this.data, this.parent.query);
    
    this.handler.post(new VelocityWeatherAPI$37$1$1(this, pointQuery));
  }
}
