/*
 * Parses every response body of a batch buoy request on a worker thread. It collects the Buoy
 * objects from each body's buoys.data array into one list and posts that list to the handler
 * inside VelocityWeatherAPI$19$1$1.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$19$1 implements Runnable {
    final VelocityWeatherAPI$19 owner;

    final Handler handler;
    final List list;

    VelocityWeatherAPI$19$1(VelocityWeatherAPI$19 v, List l, Handler h) {
        this.owner = v;
        this.list = l;
        this.handler = h;
    }

    public void run() {
        // The body count only sizes the initial capacity; the list grows as needed, because one
        // body can add many buoys.
        List parsedBuoys = new ArrayList(this.list.size());
        Iterator iterator = this.list.iterator();

        while(iterator.hasNext()) {
            String body = (String)iterator.next();

            try {
                // A body that is not valid JSON, or that has no buoys.data array, throws here and
                // adds nothing. The loop then moves on, so bodies holding 2 buoys, invalid text
                // and 3 buoys give up to 5 buoys.
                JSONObject json = new JSONObject(body);
                JSONArray buoyArray = json.getJSONObject("buoys").getJSONArray("data");

                for(int i = 0; i < buoyArray.length(); ++i) {
                    // optJSONObject returns null for entries that are not objects, so those
                    // entries are skipped, as are null parse results.
                    JSONObject buoyJSON = buoyArray.optJSONObject(i);
                    if (buoyJSON != null) {
                        Buoy buoy = VelocityWeatherAPI.parseBuoy(buoyJSON);
                        if (buoy != null) {
                            parsedBuoys.add(buoy);
                        }
                    }
                }
            } catch (JSONException e) {
                // responses that fail to parse are skipped
            }
        }

        this.handler.post(new VelocityWeatherAPI$19$1$1(this, parsedBuoys));
    }
}
