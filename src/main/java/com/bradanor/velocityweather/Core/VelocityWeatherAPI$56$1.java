/*
 * Walks every batch response's "aircraft_reports" data array on a worker thread and builds an
 * AircraftReport for each usable entry. It then posts the combined list through the Handler.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$56$1 implements Runnable {
    final VelocityWeatherAPI$56 owner_;
    final Handler handler_;
    final List<String> responses_;

    VelocityWeatherAPI$56$1(VelocityWeatherAPI$56 owner, List<String> responses, Handler handler) {
        owner_ = owner;
        responses_ = responses;
        handler_ = handler;
    }

    @Override
    public final void run() {
        List<AircraftReport> items = new ArrayList<>(responses_.size());
        for (String response : responses_) {
            try {
                // A missing "aircraft_reports" or "data" key throws here and skips the response;
                // reports already added from earlier responses are kept.
                JSONArray array = new JSONObject(response).
                        getJSONObject("aircraft_reports").getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject yields null for entries that are not objects, so a stray value
                    // is skipped rather than failing the whole response.
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        AircraftReport item = VelocityWeatherAPI.parseAircraftReport(object);
                        // Entries that parseAircraftReport rejects with null are left out. For
                        // three entries where the second is a number, the list gains two reports.
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                // a response that cannot be parsed is skipped
            }
        }

        handler_.post(new VelocityWeatherAPI$56$1$1(this, items));
    }
}
