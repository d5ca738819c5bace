/*
 * Parses every response body of a batch ship request on a worker thread. It collects the Ship
 * objects from each body's ships.data array into one list and posts that list to the handler
 * inside VelocityWeatherAPI$24$1$1.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$24$1 implements Runnable {
    final VelocityWeatherAPI$24 owner;

    final Handler handler;

    final List list;

    VelocityWeatherAPI$24$1(VelocityWeatherAPI$24 v, List l, Handler h) {
        this.owner = v;
        this.list = l;
        this.handler = h;
    }

    public void run() {
        // The body count only sets the initial capacity, since one body can add many ships.
        List parsedShips = new ArrayList(this.list.size());
        Iterator iterator = this.list.iterator();

        while(iterator.hasNext()) {
            String body = (String)iterator.next();

            try {
                // A body that is not valid JSON, or has no ships.data array, throws before its
                // loop and adds nothing, while the remaining bodies are still parsed. For example,
                // bodies holding 4 ships, invalid text and 1 ship give up to 5 ships.
                JSONObject json = new JSONObject(body);
                JSONArray shipArray = json.getJSONObject("ships").getJSONArray("data");

                for(int i = 0; i < shipArray.length(); ++i) {
                    // Entries that are not objects become null here and are skipped, and so are
                    // ships that parseShip returns as null.
                    JSONObject shipJSON = shipArray.optJSONObject(i);
                    if (shipJSON != null) {
                        Ship ship = VelocityWeatherAPI.parseShip(shipJSON);
                        if (ship != null) {
                            parsedShips.add(ship);
                        }
                    }
                }
            } catch (JSONException e) {
                // responses that fail to parse are skipped
            }
        }

        this.handler.post(new VelocityWeatherAPI$24$1$1(this, parsedShips));
    }
}
