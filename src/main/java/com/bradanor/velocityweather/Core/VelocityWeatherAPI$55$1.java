/*
 * Parses each batch response's "tropical_history" data array into TropicalHistory objects on a
 * worker thread. It gathers them into one list and posts that list through the Handler.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$55$1 implements Runnable {
    final VelocityWeatherAPI$55 owner_;
    final Handler handler_;
    final List<String> responses_;

    VelocityWeatherAPI$55$1(VelocityWeatherAPI$55 owner, List<String> responses, Handler handler) {
        owner_ = owner;
        responses_ = responses;
        handler_ = handler;
    }

    @Override
    public final void run() {
        List<TropicalHistory> histories = new ArrayList<>(responses_.size());
        for (String response : responses_) {
            try {
                // Any JSONException skips the whole response, whether from a missing key or from
                // parseTropicalHistories; the other responses still add their histories.
                histories.addAll(VelocityWeatherAPI.parseTropicalHistories(new JSONObject(response).
                        getJSONObject("tropical_history").getJSONArray("data")));
            } catch (JSONException e) {
                // a response that cannot be parsed is skipped
            }
        }

        handler_.post(new VelocityWeatherAPI$55$1$1(this, histories));
    }
}
