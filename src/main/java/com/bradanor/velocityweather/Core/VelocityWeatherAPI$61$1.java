/*
 * Background task that builds AircraftReport objects from every response's aircraft_reports.data
 * array into one list, in response order and then array order. It posts the list to the Handler
 * for VelocityWeatherAPI$61$1$1 to deliver.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$61$1 implements Runnable {
    final VelocityWeatherAPI$61 batchCallback;
    final Handler handler;
    final List responses;

    VelocityWeatherAPI$61$1(VelocityWeatherAPI$61 batchCallback, List list, Handler handler) {
        this.batchCallback = batchCallback;
        this.responses = list;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // The initial capacity of one slot per response is only a starting size; the list grows
        // past it as reports are added.
        List<AircraftReport> reports = new ArrayList(this.responses.size());
        for (String responseText : (List<String>) this.responses) {
            try {
                // Unparsable text, or a missing or non-array aircraft_reports.data, throws here
                // and skips that whole response.
                JSONArray features = new JSONObject(responseText).getJSONObject("aircraft_reports").getJSONArray("data");
                for (int i = 0; i < features.length(); i++) {
                    JSONObject feature = features.optJSONObject(i);
                    if (feature != null) {
                        AircraftReport report = VelocityWeatherAPI.access$1300(feature);
                        // Null results from access$1300 are dropped, so 5 features yielding 1 null
                        // give 4 reports.
                        if (report != null) {
                            reports.add(report);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
        this.handler.post(new VelocityWeatherAPI$61$1$1(this, reports));
    }
}
