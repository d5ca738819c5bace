/*
 * Parses each raw batch response on a background thread and merges the storm vectors into one
 * list, then posts that list to the handler for delivery. Responses are handled in order, so
 * vectors keep the batch order.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$43$1 implements Runnable {


    @Override
    public final void run() {
        // This is only a starting capacity, since one response can yield many vectors.
        final List result = new ArrayList(responses.size());
        for (Iterator iterator = responses.iterator(); iterator.hasNext(); ) {
            String response = (String) iterator.next();
            try {
                JSONObject data = new JSONObject(response);
                // If a response lacks either key or is not valid JSON, it throws here and the
                // whole response is skipped, because nothing from it has been added yet.
                JSONArray array = data.getJSONObject("stormvectors")
                        .getJSONArray("data");

                result.addAll(VelocityWeatherAPI.parseStormVectors(array));
            } catch (JSONException e) {
            }
        }
        // The cancel check and the callback run on the handler's thread. If every response was
        // skipped, the list is empty but never null.
        handler.post(new VelocityWeatherAPI$43$1$1(this, result));
    }
    final VelocityWeatherAPI$43 parent;
    final List responses;
    final Handler handler;
    VelocityWeatherAPI$43$1(VelocityWeatherAPI$43 parent, List responses, Handler handler) {
        this.parent = parent;
        this.responses = responses;
        this.handler = handler;
    }
}
