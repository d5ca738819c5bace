/*
 * Parses each raw batch response on a background thread into TFR objects, collecting all of them
 * in response order, and posts the list to the handler. Non-object entries are skipped, and a
 * response that fails to parse stops contributing at that point.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$5$1 implements Runnable {


    @Override
    public final void run() {
        // This is only a starting capacity, since one response can hold many TFRs.
        final List result = new ArrayList(responses.size());
        for(Iterator iterator = responses.iterator(); iterator.hasNext();)
        {
            String text = (String)iterator.next();
            try {
                JSONObject object = new JSONObject(text);
                // If a key is missing or the JSON is invalid, it throws here and this response is
                // skipped. TFRs from earlier responses remain.
                JSONArray tfrs = object.getJSONObject("tfrs").getJSONArray("data");
                for(int i = 0; i < tfrs.length(); i++)
                {
                    // optJSONObject returns null for an entry that is not an object, rather than
                    // throwing.
                    JSONObject innerObj = tfrs.optJSONObject(i);
                    if(innerObj != null) {
                        // Only non-object entries are filtered out, and parseTfr's return value is
                        // added as returned.
                        result.add(VelocityWeatherAPI.parseTfr(innerObj));
                    }
                }

            } catch (JSONException jsonexception) {}
        }
        // The cancel check and the callback run on the handler's thread, and the list is never
        // null.
        handler.post(new VelocityWeatherAPI$5$1$1(this, result));
    }
    final VelocityWeatherAPI$5 parent;
    final List responses;
    final Handler handler;

    VelocityWeatherAPI$5$1(VelocityWeatherAPI$5 parent, List responses, Handler handler) {
        this.parent = parent;
        this.responses = responses;
        this.handler = handler;
    }
}
