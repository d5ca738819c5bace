/*
 * Parses each response body of a batch lightning request on a worker thread and merges the strikes
 * from every body into one list. That list is then posted to the handler inside
 * VelocityWeatherAPI$21$1$1.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$21$1 implements Runnable {
    final VelocityWeatherAPI$21 owner;

    final Handler handler;

    final List list;

    VelocityWeatherAPI$21$1(VelocityWeatherAPI$21 v, List l, Handler h) {
        this.owner = v;
        this.list = l;
        this.handler = h;
    }

    public void run() {
        List parsedStrikes = new ArrayList(this.list.size());
        Iterator iterator = this.list.iterator();

        while(iterator.hasNext()) {
            String body = (String)iterator.next();

            try {
                // Each body's lightning.data array is parsed in full and appended. A body without
                // that path only logs a warning, so strikes from the other bodies are still
                // delivered.
                parsedStrikes.addAll(VelocityWeatherAPI.parseLightningStrikes((new JSONObject(body)).getJSONObject("lightning").getJSONArray("data")));
            } catch (JSONException e) {
                Log.w("VelocityWeatherAPI", "requestLightningStrikes : Error getting lightning data");
            }
        }

        this.handler.post(new VelocityWeatherAPI$21$1$1(this, parsedStrikes));
    }
}
