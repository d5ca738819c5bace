/*
 * Turns raw batch responses into TropicalCone objects on a worker thread. It then posts the
 * combined list through the captured Handler to a Runnable that chooses between delivering it and
 * reporting cancellation.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$51$1 implements Runnable {
    final VelocityWeatherAPI$51 owner_;
    final Handler handler_;
    final List<String> responses_;

    VelocityWeatherAPI$51$1(VelocityWeatherAPI$51 owner, List<String> responses, Handler handler) {
        owner_ = owner;
        responses_ = responses;
        handler_ = handler;
    }

    @Override
    public final void run() {
        // The list starts empty; the capacity is only a hint. If every response fails to parse, an
        // empty list is still posted, not an error.
        List<TropicalCone> cones = new ArrayList<>(responses_.size());
        for (String response : responses_) {
            try {
                // Any JSONException, such as a missing "cone_forecast" or "data" key, drops
                // everything from that one response while cones from the other responses are kept.
                cones.addAll(VelocityWeatherAPI.parseTropicalCones(new JSONObject(response).
                        getJSONObject("cone_forecast").getJSONArray("data")));
            } catch (JSONException e) {
                // a response that cannot be parsed is skipped
            }
        }

        handler_.post(new VelocityWeatherAPI$51$1$1(this, cones));
    }
}
