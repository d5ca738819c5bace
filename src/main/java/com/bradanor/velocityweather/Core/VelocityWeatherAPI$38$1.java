/*
 * Worker step of a batched storm-vector request. It parses every response string, appends the
 * vectors from each one into a single list in response order, and posts that list back through the
 * Handler for delivery.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$38$1 implements Runnable
{
  final VelocityWeatherAPI$38 parent;
  final List responses;
  final Handler handler;
  
  VelocityWeatherAPI$38$1(VelocityWeatherAPI$38 parent, List responses, Handler handler)
  {
    this.parent = parent;this.responses = responses;this.handler = handler;
  }
  
  @Override
  public final void run()
  {
    // The response count is only a starting capacity, because each response may add any number of
    // vectors.
    List stormVectors = new ArrayList(this.responses.size());
    
    Iterator iterator = this.responses.iterator();
    while (iterator.hasNext())
    {
      String response = (String)iterator.next();
      // A response that is not JSON, or that lacks "stormvectors" or "data", adds nothing and the
      // loop moves to the next one. For example, three responses where the second is malformed
      // yield only the vectors of the first and third, and an empty batch yields an empty list.
      try
      {
        JSONObject json = new JSONObject(response);
        JSONObject stormVectorsObject = json.getJSONObject("stormvectors");
        JSONArray data = stormVectorsObject.getJSONArray("data");
        
        stormVectors.addAll(VelocityWeatherAPI.parseStormVectors(data));
      }
      catch (JSONException e) {}
    }
    this.handler.post(new VelocityWeatherAPI$38$1$1(this, stormVectors));
  }
}
