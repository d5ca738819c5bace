/*
 * Worker step of a batched TAF request. For each response it walks the "data" array under "tafs",
 * turns each object entry into a TAF through VelocityWeatherAPI.access$1700, and collects the
 * results in response order. The finished list is posted back through the Handler.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$4$1 implements Runnable
{
  final VelocityWeatherAPI$4 parent;
  final List responses;
  final Handler handler;
  
  VelocityWeatherAPI$4$1(VelocityWeatherAPI$4 parent, List responses, Handler handler)
  {
    this.parent = parent;this.responses = responses;this.handler = handler;
  }
  
  @Override
  public final void run()
  {
    List tafs = new ArrayList(this.responses.size());
    
    Iterator iterator = this.responses.iterator();
    while (iterator.hasNext())
    {
      String response = (String)iterator.next();
      // If a response's text or its "tafs"/"data" structure fails to parse, that response
      // contributes nothing, and the loop continues with the next one.
      try
      {
        JSONObject json = new JSONObject(response);
        JSONObject tafsObject = json.getJSONObject("tafs");
        JSONArray data = tafsObject.getJSONArray("data");
        // Entries that are not objects, and entries for which access$1700 returns null, are
        // skipped. For example, an array holding two objects and a number yields at most two TAFs.
        for (int i = 0; i < data.length(); i++)
        {
          JSONObject item = data.optJSONObject(i);
          if (item != null)
          {
            TAF taf = VelocityWeatherAPI.access$1700(item);
            if (taf != null) {
              tafs.add(taf);
            }
          }
        }
      }
      catch (JSONException e) {}
    }
    this.handler.post(new VelocityWeatherAPI$4$1$1(this, tafs));
  }
}
