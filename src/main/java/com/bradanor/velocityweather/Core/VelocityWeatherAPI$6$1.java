/*
 * Background task that reads the tfrs.data entries of every batch response, turns each through
 * VelocityWeatherAPI.access$1900, and builds one combined list in response order and then array
 * order. It then posts that list to the Handler so that VelocityWeatherAPI$6$1$1 delivers it on
 * the caller's thread.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$6$1 implements Runnable {
    final VelocityWeatherAPI$6 batchCallback;
    final Handler handler;
    final List responses;

    VelocityWeatherAPI$6$1(VelocityWeatherAPI$6 batchCallback, List list, Handler handler) {
        this.batchCallback = batchCallback;
        this.responses = list;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // The initial capacity is one slot per response; the list grows as features are added.
        List tfrs = new ArrayList(this.responses.size());
        for (String responseText : (List<String>) this.responses) {
            try {
                JSONArray features = new JSONObject(responseText).getJSONObject("tfrs").getJSONArray("data");
                for (int i = 0; i < features.length(); i++) {
                    JSONObject feature = features.optJSONObject(i);
                    if (feature != null) {
                        // Array slots that are not objects are skipped by optJSONObject; whatever
                        // access$1900 returns is added unfiltered.
                        tfrs.add(VelocityWeatherAPI.access$1900(feature));
                    }
                }
            } catch (JSONException e) {
                // "data" may be a single object instead of an array
                try {
                    // For example, {"tfrs":{"data":{...}}} yields exactly one entry here; if
                    // "tfrs" itself is missing, both attempts fail and that response adds nothing.
                    tfrs.add(VelocityWeatherAPI.access$1900(new JSONObject(responseText).getJSONObject("tfrs").getJSONObject("data")));
                } catch (JSONException e2) {
                }
            }
        }
        // This posts an empty list when every response failed to parse.
        this.handler.post(new VelocityWeatherAPI$6$1$1(this, tfrs));
    }
}
