/*
 * Processes the response of a request that registers a new location with the server. The first
 * entry of the returned locations array supplies the location_id, which becomes the new location's
 * UUID; the location is then put in the manager's map under its name, enabled, saved, and its
 * subscriptions fetched with NotificationsManager$15$2 as the next step. A null result, a body
 * that is not a JSON object, an empty or missing locations array, or a missing id goes to the
 * failure handler. When access$1300 on the parsed object returns true, keys are regenerated and
 * initLocation retried.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NotificationsManager$15 extends ServiceRequestTask {
    final NotificationsManager manager6;
    final CompletionHandler handler;
    final StnLocation location;
    final CompletionHandler followUpHandler;
    /**
     * location is used only for the retry; the UUID, map entry and subscriptions all go to
     * val$newLocation.
     */
    final StnLocation val$newLocation;
    final NotificationsManager val$fragManager;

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
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Checked before the null test below, so access$1300 receives the parsed object even
            // when parsing failed.
            if (NotificationsManager.access$1300(jsonObject)) {
                // Regenerate access keys, then retry this request
                manager6.generateAndUpdateNewAccessKeys(new NotificationsManager$15$1(this), handler);
            } else if (jsonObject != null) {
                JSONArray locations = null;
                try {
                    locations = jsonObject.getJSONArray("locations");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                if (locations == null || locations.length() <= 0) {
                    if (handler != null) {
                        handler.handle();
                    }
                    return;
                }
                JSONObject locationResp = null;
                try {
                    // Only the first element is read; any further entries are ignored.
                    locationResp = locations.getJSONObject(0);
                } catch (JSONException e22) {
                    e22.printStackTrace();
                }
                if (locationResp != null) {
                    String locId = null;
                    try {
                        locId = (String) locationResp.get("location_id");
                    } catch (JSONException e222) {
                        e222.printStackTrace();
                    }
                    if (locId != null) {
                        // The UUID is set before the map put and save, so the saved entry carries
                        // the server id.
                        val$newLocation.setUuid(locId);
                        // The map written here belongs to val$fragManager, while save below is
                        // called on manager6.
                        this.val$fragManager.locations.put(val$newLocation.getName(), val$newLocation);
                        val$newLocation.setIsEnabled(true);
                        manager6.save();
                        // Hands control to NotificationsManager$15$2, which applies stored
                        // subscription states once subscriptions arrive; the follow-up handler is
                        // not called here.
                        this.val$fragManager.getSubscriptions(new NotificationsManager$15$2(this), handler);
                        return;
                    } else if (handler != null) {
                        handler.handle();
                    }
                } else if (handler != null) {
                    handler.handle();
                }
            } else if (handler != null) {
                handler.handle();
            }
        }
    }

    NotificationsManager$15(NotificationsManager this$0, String protocol, String path, HashMap params, CompletionHandler handler, StnLocation stnLocation, CompletionHandler completionHandler, StnLocation stnLocation2, NotificationsManager val$fragManager) {
        super(this$0, protocol, path, params);
        this.manager6 = this$0;
        this.handler = handler;
        this.location = stnLocation;
        this.followUpHandler = completionHandler;
        this.val$newLocation = stnLocation2;
        this.val$fragManager = val$fragManager;
    }
}
