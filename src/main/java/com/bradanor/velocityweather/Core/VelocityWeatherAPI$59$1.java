/*
 * Builds Legend objects from a JSON array on a worker thread, one legend per element's "entries"
 * list, then posts them through the Handler.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$59$1 implements Runnable {
    final VelocityWeatherAPI$59 owner;
    final JSONArray array_;
    final Handler handler_;

    VelocityWeatherAPI$59$1(VelocityWeatherAPI$59 owner, JSONArray array, Handler handler) {
        this.owner = owner;
        array_ = array;
        handler_ = handler;
    }

    @Override
    public final void run() {
        List<Legend> legends = new ArrayList<>();

        for (int i = 0; i < array_.length(); i++) {
            try {
                // A failure here, such as an element that is not an object or lacks "entries",
                // skips that element and moves on to the next.
                JSONArray entries = array_.getJSONObject(i).getJSONArray("entries");

                Legend legend = new Legend();

                for (int j = 0; j < entries.length(); j++) {
                    JSONObject data = entries.getJSONObject(j);
                    // Missing "color" or "value" in any entry abandons that whole legend, since it
                    // is appended only after every entry is read. With three elements where the
                    // second has a bad entry, legends one and three survive.
                    legend.addItemWithRGBA(data.getString("color"), data.getString("value"));
                }

                legends.add(legend);

            } catch (JSONException ex) {
                // a legend that cannot be parsed is skipped
            }
        }

        handler_.post(new VelocityWeatherAPI$59$1$1(this, legends));
    }
}
