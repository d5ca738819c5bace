/*
 * Parses the batch responses on a background thread, flattening each response's storm vectors into
 * one ordered list, and posts it to the handler for delivery. Responses that fail to parse are
 * ignored, and the rest continue.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$47$1 implements Runnable  {


    @Override
    public final void run() {
        // The capacity is a hint only, since the final size depends on how many vectors each
        // response holds.
        final List result = new ArrayList(responses.size());
        for(Iterator iterator = responses.iterator(); iterator.hasNext();)
        {
            String text = (String)iterator.next();
            try {
                JSONObject object = new JSONObject(text);
                // Missing keys or invalid text throw a JSONException here, and that response is
                // skipped entirely.
                JSONArray data = object.getJSONObject("stormvectors").getJSONArray("data");
                // Vectors from earlier responses come first, so the list follows the batch order.
                result.addAll(VelocityWeatherAPI.parseStormVectors(data));
            } catch (JSONException jsonexception) {}
        }
        // The cancel check and the callback run on the handler's thread. The result may be empty
        // but is not null.
        handler.post(new VelocityWeatherAPI$47$1$1(this, result));
    }
    final VelocityWeatherAPI$47 parent;
    final List responses;
    final Handler handler;

    VelocityWeatherAPI$47$1(VelocityWeatherAPI$47 parent, List responses, Handler handler) {
        this.parent = parent;
        this.responses = responses;
        this.handler = handler;
    }
}
