/*
 * Runs on a worker thread and merges every batch response into one list of MarineForecast objects,
 * then posts that list back through the handler. Responses are read in list order and their
 * entries are appended in array order.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$10$1
  implements Runnable
{
  final VelocityWeatherAPI$10 outer;
  final List responses;
  final Handler handler;
  
  VelocityWeatherAPI$10$1(VelocityWeatherAPI$10 outer, List responses, Handler handler)
  {
    this.outer = outer;
    this.responses = responses;
    this.handler = handler;
  }
  
  @Override
  public final void run()
  {
    // The size of the response list is only an initial capacity, because each response can add any
    // number of forecasts, including none.
    ArrayList list = new ArrayList(responses.size());
    for (String response : (List<String>) responses)
    {
      try
      {
        // Example: two responses whose marineforecasts.data arrays hold 3 and 2 objects give a
        // 5-element list, with the first response's entries first.
        JSONArray jsonArray = new JSONObject(response).getJSONObject("marineforecasts").getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++)
        {
          // Array entries that are not JSON objects give null here and are skipped instead of
          // throwing.
          JSONObject jsonObject = jsonArray.optJSONObject(i);
          if (jsonObject != null)
          {
            MarineForecast marineForecast = VelocityWeatherAPI.access$2300(jsonObject);
            list.add(marineForecast);
          }
        }
      }
      catch (JSONException e) {}
    }
    handler.post(new VelocityWeatherAPI$10$1$1(this, list));
  }
}
