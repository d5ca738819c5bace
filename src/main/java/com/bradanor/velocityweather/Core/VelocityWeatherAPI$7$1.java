/*
 * Background task that reads every response's marineforecast_zones.data array, turns each object
 * through access$2100, and combines the results in response order and then array order. It posts
 * the list to the Handler for VelocityWeatherAPI$7$1$1.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$7$1 implements Runnable {
    final VelocityWeatherAPI$7 batchCallback;
    final Handler handler;
    final List responses;

    VelocityWeatherAPI$7$1(VelocityWeatherAPI$7 batchCallback, List list, Handler handler) {
        this.batchCallback = batchCallback;
        this.responses = list;
        this.handler = handler;
    }

    @Override
    public final void run() {
        List marineZones = new ArrayList(this.responses.size());
        for (String responseText : (List<String>) this.responses) {
            try {
                // Bad JSON, or a missing or non-array marineforecast_zones.data, throws here and
                // skips that response whole.
                JSONArray features = new JSONObject(responseText).getJSONObject("marineforecast_zones").getJSONArray("data");
                for (int i = 0; i < features.length(); i++) {
                    JSONObject feature = features.optJSONObject(i);
                    if (feature != null) {
                        // Non-object slots are skipped, but the value from access$2100 is added
                        // unfiltered.
                        marineZones.add(VelocityWeatherAPI.access$2100(feature));
                    }
                }
            } catch (JSONException e) {
            }
        }
        this.handler.post(new VelocityWeatherAPI$7$1$1(this, marineZones));
    }
}
