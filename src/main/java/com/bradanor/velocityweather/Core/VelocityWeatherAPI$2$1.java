/*
 * Parses every response body of a batch TAF request on a worker thread. It gathers the TAF objects
 * from each body's tafs.data array into one list and posts that list to the handler inside
 * VelocityWeatherAPI$2$1$1.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$2$1 implements Runnable {
    final VelocityWeatherAPI$2 owner;

    final Handler handler;

    final List list;

    VelocityWeatherAPI$2$1(VelocityWeatherAPI$2 v, List l, Handler h) {
        this.owner = v;
        this.list = l;
        this.handler = h;
    }

    public void run() {
        // The body count only sizes the initial capacity, since one body can add several TAFs.
        List parsedTAFs = new ArrayList(this.list.size());
        Iterator iterator = this.list.iterator();

        while(iterator.hasNext()) {
            String body = (String)iterator.next();

            try {
                // Invalid JSON, or a missing tafs.data array, makes the whole body contribute
                // nothing. Parsing continues with the next body, so bodies holding 1 TAF, invalid
                // text and 2 TAFs give up to 3 TAFs.
                JSONObject json = new JSONObject(body);
                JSONArray TAFArray = json.getJSONObject("tafs").getJSONArray("data");

                for(int i = 0; i < TAFArray.length(); ++i) {
                    // Array entries that are not objects come back as null and are skipped, and so
                    // are TAFs that parseTaf returns as null.
                    JSONObject TAFJSON = TAFArray.optJSONObject(i);
                    if (TAFJSON != null) {
                        TAF TAF = VelocityWeatherAPI.parseTaf(TAFJSON);
                        if (TAF != null) {
                            parsedTAFs.add(TAF);
                        }
                    }
                }
            } catch (JSONException e) {
                // responses that fail to parse are skipped
            }
        }

        this.handler.post(new VelocityWeatherAPI$2$1$1(this, parsedTAFs));
    }
}
