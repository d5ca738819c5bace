/*
 * Reads the response of a legacy locations request, whose body is a JSON array of objects with
 * location, lat and lon fields. Each object becomes a LegacyLocation and the list goes to the
 * legacy locations handler. A null result or a body that is not a JSON array goes to the failure
 * handler.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NotificationsManager$18 extends ServiceRequestTask {
    final NotificationsManager manager8;
    final CompletionHandler handler;
    final LegacyLocationsCompletionHandler locationsHandler;

    @Override
    protected final void onPostExecute(Object result) {
        handleResult((String) result);
    }

    @Override
    protected final void handleResult(String result) {
        super.handleResult(result);
        if (result == null) {
            if (handler != null) {
                handler.handle();
            }
        } else {
            // The body must be a top-level array, unlike the other tasks here, which parse an
            // object.
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray != null) {
                ArrayList<LegacyLocationsCompletionHandler$LegacyLocation> legacyLocations = new ArrayList();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = jsonArray.getJSONObject(i);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    if (jsonObject != null) {
                        LegacyLocationsCompletionHandler$LegacyLocation loc = new LegacyLocationsCompletionHandler$LegacyLocation();
                        // One try covers all three fields: if location is missing, lat and lon are
                        // not read either, and if lat is missing, lon is skipped.
                        try {
                            loc.name = jsonObject.getString("location");
                            loc.lat = jsonObject.getDouble("lat");
                            loc.lon = jsonObject.getDouble("lon");
                        } catch (JSONException e22) {
                            e22.printStackTrace();
                        }
                        // Every object element is added, even when only partly filled; elements
                        // that are not objects are skipped.
                        legacyLocations.add(loc);
                    }
                }
                // A null locationsHandler drops the list with no callback at all.
                if (locationsHandler != null) {
                    locationsHandler.handle(legacyLocations);
                    return;
                }
                return;
            }
            if (handler != null) {
                handler.handle();
            }
        }
    }

    /**
     * Passes null as the params argument to the superclass.
     */
    NotificationsManager$18(NotificationsManager this$0, String protocol, String path, CompletionHandler handler, LegacyLocationsCompletionHandler legacyLocationsCompletionHandler) {
        super(this$0, protocol, path, null);
        this.manager8 = this$0;
        this.handler = handler;
        this.locationsHandler = legacyLocationsCompletionHandler;
    }
}
