/*
 * Parses each batch response's "hurricane_hunter" data array on a worker thread and appends the
 * results into one list. It then posts that list through the Handler so the callback runs back on
 * the thread that received the responses.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$52$1 implements Runnable {
    final VelocityWeatherAPI$52 owner_;
    final Handler handler_;
    final List<String> responses_;

    VelocityWeatherAPI$52$1(VelocityWeatherAPI$52 owner, List<String> responses, Handler handler) {
        owner_ = owner;
        responses_ = responses;
        handler_ = handler;
    }

    @Override
    public final void run() {
        // The list is raw-typed because it only holds whatever parseHurricaneHunters returns. If
        // no response parses, the list stays empty and is still delivered as a success.
        List hunters = new ArrayList<>(responses_.size());
        for (String response : responses_) {
            try {
                // A JSONException for one response, including a missing key, skips only that
                // response; the rest still contribute.
                hunters.addAll(VelocityWeatherAPI.parseHurricaneHunters(new JSONObject(response).
                        getJSONObject("hurricane_hunter").getJSONArray("data")));
            } catch (JSONException e) {
                // a response that cannot be parsed is skipped
            }
        }

        handler_.post(new VelocityWeatherAPI$52$1$1(this, hunters));
    }
}
