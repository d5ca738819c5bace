/*
 * Converts each batch response's "spaghetti_plot" data array into plot objects on a worker thread.
 * It collects them into one list and posts that list through the Handler for delivery.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$53$1 implements Runnable {
    final VelocityWeatherAPI$53 owner_;
    final Handler handler_;
    final List<String> responses_;

    VelocityWeatherAPI$53$1(VelocityWeatherAPI$53 owner, List<String> responses, Handler handler) {
        owner_ = owner;
        responses_ = responses;
        handler_ = handler;
    }

    @Override
    public final void run() {
        List plots = new ArrayList<>(responses_.size());
        for (String response : responses_) {
            try {
                // A JSONException, for example from a missing "spaghetti_plot" key, discards that
                // response entirely; plots from the other responses stay in the list.
                plots.addAll(VelocityWeatherAPI.parseSpaghettiPlots(new JSONObject(response).
                        getJSONObject("spaghetti_plot").getJSONArray("data")));
            } catch (JSONException e) {
                // a response that cannot be parsed is skipped
            }
        }

        handler_.post(new VelocityWeatherAPI$53$1$1(this, plots));
    }
}
