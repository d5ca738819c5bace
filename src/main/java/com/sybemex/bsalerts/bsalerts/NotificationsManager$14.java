/*
 * Syncs the manager's name-keyed locations map with the server's list from a locations retrieval
 * response. Each returned entry updates the local location with the same UUID or is added under
 * its label, local locations whose UUID the server did not return are removed, and the manager is
 * saved. It then chains to getSubscriptions with the same handlers rather than finishing itself. A
 * null result, a body that is not a JSON object, or one without a locations array goes to the
 * failure handler, and when access$1300 on the parsed object returns true, keys are regenerated
 * and the retrieval retried.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NotificationsManager$14 extends ServiceRequestTask {
    final NotificationsManager manager5;
    final CompletionHandler handler;
    final CompletionHandler followUpHandler;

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
                manager5.generateAndUpdateNewAccessKeys(new NotificationsManager$14$1(this), handler);
            } else if (jsonObject != null) {
                JSONArray locations = null;
                try {
                    locations = jsonObject.getJSONArray("locations");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                if (locations != null) {
                    // Local locations not returned by the server get removed
                    HashMap<String, String> toRemove = new HashMap();
                    // Seeds toRemove with every local UUID; the values are unused and only key
                    // presence matters.
                    for (StnLocation location : manager5.locations.values()) {
                        toRemove.put(location.getUuid(), "");
                    }
                    for (int i = 0; i < locations.length(); i++) {
                        JSONObject jObj = null;
                        try {
                            jObj = locations.getJSONObject(i);
                        } catch (JSONException e22) {
                            e22.printStackTrace();
                        }
                        String label = null;
                        try {
                            label = jObj.getString("label");
                        } catch (JSONException e222) {
                            e222.printStackTrace();
                        }
                        String uuid = null;
                        try {
                            uuid = jObj.getString("location_id");
                        } catch (JSONException e2222) {
                            e2222.printStackTrace();
                        }
                        // Matching is by UUID, so an existing object is updated in place and keeps
                        // its current map key.
                        StnLocation loc = manager5.locationForUuid(uuid);
                        if (loc != null) {
                            loc.updateWithData(jObj);
                        } else {
                            // A location the manager does not know yet is created and keyed by the
                            // server label.
                            loc = new StnLocation(label);
                            loc.updateWithData(jObj);
                            manager5.locations.put(label, loc);
                        }
                        // Example: local UUIDs {a, b}, server returns b and c: b is updated, c is
                        // added, and a stays in toRemove and is removed below.
                        if (toRemove.get(loc.getUuid()) != null) {
                            toRemove.remove(loc.getUuid());
                        }
                    }
                    for (String locId : toRemove.keySet()) {
                        // Looked up by UUID and then removed by name, because the map is keyed by
                        // name.
                        StnLocation stnLocation = manager5.locationForUuid(locId);
                        if (stnLocation != null) {
                            manager5.locations.remove(stnLocation.getName());
                        }
                    }
                    manager5.save();
                    // On success both handlers go to getSubscriptions instead of followUpHandler
                    // being called here.
                    manager5.getSubscriptions(this.followUpHandler, this.handler);
                } else if (this.handler != null) {
                    this.handler.handle();
                }
            } else if (this.handler != null) {
                this.handler.handle();
            }
        }
    }

    NotificationsManager$14(NotificationsManager this$0, String protocol, String path, CompletionHandler handler, CompletionHandler completionHandler) {
        super(this$0, protocol, path, null);
        this.manager5 = this$0;
        this.handler = handler;
        this.followUpHandler = completionHandler;
    }
}
