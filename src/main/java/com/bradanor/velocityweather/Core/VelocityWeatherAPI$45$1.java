/*
 * Parses each raw batch response on a background thread into aircraft reports and collects them in
 * one list, which is posted to the handler for delivery. Entries that are not objects, or that the
 * parser turns into null, are dropped.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$45$1 implements Runnable {


    @Override
    public final void run() {
        // This is only a starting capacity, since each response can hold many reports.
        final List result = new ArrayList(responses.size());
        for(Iterator iterator = responses.iterator(); iterator.hasNext();)
        {
            String text = (String)iterator.next();
            try {
                JSONObject object = new JSONObject(text);
                // If keys are missing or the JSON is invalid, it throws here and that response is
                // skipped. Reports already added from earlier responses stay in the list.
                JSONArray data = object.getJSONObject("aircraft_reports").getJSONArray("data");
                for(int i = 0; i < data.length(); i++)
                {
                    // optJSONObject returns null instead of throwing for a non-object entry, so
                    // one bad entry is skipped without losing the rest.
                    JSONObject innerObj = data.optJSONObject(i);
                    if(innerObj == null)
                        continue;
                    // A null parse result is dropped. For example, for entries [object, 5, object]
                    // at most two reports are kept.
                    AircraftReport val = VelocityWeatherAPI.parseAircraftReport(innerObj);
                    if(val != null)
                        result.add(val);
                }

            } catch (JSONException jsonexception) {}
        }
        // The cancel check and the callback run on the handler's thread. The list may be empty but
        // is never null.
        handler.post(new VelocityWeatherAPI$45$1$1(this, result));
    }
    final VelocityWeatherAPI$45 parent;
    final List responses;
    final Handler handler;

    VelocityWeatherAPI$45$1(VelocityWeatherAPI$45 parent, List responses, Handler handler) {
        this.parent = parent;
        this.responses = responses;
        this.handler = handler;
    }
}
