/*
 * Parses the response of a location search into a list of SearchLocation entries built from
 * geocode.data, each with city, state and coordinates. The list goes to the location search
 * handler, while a null result or a body that is not a JSON object goes to the plain failure
 * handler instead. Parsing is lenient: each JSON error is printed and that step skipped rather
 * than aborting the whole result.
 */
package com.sybemex.bsalerts.bsalerts;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NotificationsManager$10 extends ServiceRequestTask {
    final NotificationsManager manager2;
    final CompletionHandler handler;
    final NotificationsManager.LocationSearchCompletionHandler locationHandler;

    @Override
    protected final void onPostExecute(Object result) {
        // The task result is expected to be the response body as a String; a different type would
        // fail this cast before any callback runs.
        handleResult((String) result);
    }

    @Override
    protected final void handleResult(String result) {
        // Lets ServiceRequestTask's own handling run before this class reads the body.
        super.handleResult(result);
        Log.e("RESP: ", String.valueOf(result));
        // A null result goes straight to the failure handler without any parsing.
        if (result == null) {
            if (handler != null) {
                handler.handle();
            }
        } else {
            // Stays null if the body is not a JSON object, which routes to the failure handler at
            // the end.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                JSONObject geocode = null;
                try {
                    geocode = jsonObject.getJSONObject("geocode");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                // Created before geocode is checked, so the location handler can still receive an
                // empty list.
                ArrayList<NotificationsManager.SearchLocation> results = new ArrayList();
                if (geocode != null) {
                    JSONArray data = null;
                    try {
                        data = geocode.getJSONArray("data");
                    } catch (JSONException e22) {
                        e22.printStackTrace();
                    }
                    if (data != null) {
                        int i = 0;
                        while (i < data.length()) {
                            JSONObject dict = null;
                            try {
                                dict = data.getJSONObject(i);
                            } catch (JSONException e222) {
                                e222.printStackTrace();
                            }
                            if (dict != null) {
                                // If city or state is absent, the exception is only printed and
                                // the entry continues with that field not set by this code.
                                NotificationsManager.SearchLocation loc = new NotificationsManager.SearchLocation(this.manager2);
                                try {
                                    loc.city = dict.getString("city");
                                    loc.state = dict.getString("state");
                                } catch (JSONException e2222) {
                                    e2222.printStackTrace();
                                }
                                JSONArray coords = null;
                                try {
                                    coords = dict.getJSONArray("coordinates");
                                } catch (JSONException e22222) {
                                    e22222.printStackTrace();
                                }
                                // Coordinates come as [lon, lat]
                                if (coords != null && coords.length() > 1) {
                                    // Example: coordinates [-99.1, 19.4] give lat 19.4 and lon
                                    // -99.1.
                                    try {
                                        loc.lat = coords.getDouble(1);
                                        loc.lon = coords.getDouble(0);
                                    } catch (JSONException e222222) {
                                        e222222.printStackTrace();
                                    }
                                    // Only entries with at least two coordinates are added; if
                                    // getDouble fails, the entry is still added without lat/lon
                                    // set here.
                                    results.add(loc);
                                }
                            }
                            i++;
                        }
                    } else if (this.handler != null) {
                        this.handler.handle();
                    }
                } else if (this.handler != null) {
                    this.handler.handle();
                }
                // Reached even after the failure handler ran for a missing geocode or data, so in
                // those cases both callbacks fire and the location handler gets an empty list.
                if (this.locationHandler != null) {
                    this.locationHandler.handle(results);
                }
            } else if (this.handler != null) {
                this.handler.handle();
            }
        }
    }

    /**
     * Passes null as the params argument, while the update and init tasks forward a HashMap.
     */
    NotificationsManager$10(NotificationsManager this$0, String protocol, String path, CompletionHandler handler, NotificationsManager.LocationSearchCompletionHandler locationHandler) {
        super(this$0, protocol, path, null);
        this.manager2 = this$0;
        this.handler = handler;
        this.locationHandler = locationHandler;
    }
}
