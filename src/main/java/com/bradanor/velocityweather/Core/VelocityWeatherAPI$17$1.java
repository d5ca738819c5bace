/*
 * Runs on a worker thread and merges every batch response into one list of Buoy objects, then
 * posts it back through the handler. Responses are read in order, and each response's entries are
 * appended in array order.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$17$1
  implements Runnable
{
  final VelocityWeatherAPI$17 outer;
  final List responses;
  final Handler handler;
  
  VelocityWeatherAPI$17$1(VelocityWeatherAPI$17 outer, List responses, Handler handler)
  {
    this.outer = outer;
    this.responses = responses;
    this.handler = handler;
  }
  
  @Override
  public final void run()
  {
    // The size of the response list is only an initial capacity, because each response may add
    // zero or many buoys.
    ArrayList list = new ArrayList(responses.size());
    for (String response : (List<String>) responses)
    {
      try
      {
        JSONArray jsonArray = new JSONObject(response).getJSONObject("buoys").getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++)
        {
          JSONObject jsonObject = jsonArray.optJSONObject(i);
          // Non-object entries come back as null from optJSONObject and are skipped.
          if (jsonObject != null)
          {
            Buoy buoy = VelocityWeatherAPI.access$2900(jsonObject);
            // Unlike the marine forecast batch, a null from access$2900 is dropped. Example: an
            // array of 4 objects where one converts to null adds 3 buoys.
            if (buoy != null) {
              list.add(buoy);
            }
          }
        }
      }
      catch (JSONException e) {}
    }
    handler.post(new VelocityWeatherAPI$17$1$1(this, list));
  }
}
