/*
 * Processes the response of a location update request. A null result or a body that is not a JSON
 * object goes to the failure handler. When the manager's access$1300 check on the parsed object
 * returns true, new access keys are generated and the update retried through
 * NotificationsManager$11$1. Otherwise the name-keyed locations map is re-keyed so the entry with
 * the same UUID sits under the location's current name, the manager is saved and the follow-up
 * handler runs.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class NotificationsManager$11 extends ServiceRequestTask {
    final NotificationsManager manager3;
    final CompletionHandler handler;
    final StnLocation location;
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
                manager3.generateAndUpdateNewAccessKeys(new NotificationsManager$11$1(this), handler);
            } else if (jsonObject != null) {
                String currentLocationName = null;
                // Searches for the map key holding a location with the same UUID; the map is keyed
                // by name, so after a rename the entry is still under its old name.
                Iterator it = manager3.locations.keySet().iterator();
                while (it.hasNext()) {
                    String locationName = (String) it.next();
                    if (((StnLocation) manager3.locations.get(locationName)).getUuid().equals(location.getUuid())) {
                        currentLocationName = locationName;
                        break;
                    }
                }
                // Example: stored under "Home" and renamed to "House", the "Home" key is removed
                // and the location put under "House"; with the same name it is simply replaced. If
                // no UUID matches, nothing is put, yet the manager is still saved and the
                // follow-up handler still runs.
                if (currentLocationName != null) {
                    if (!currentLocationName.equals(location.getName())) {
                        manager3.locations.remove(currentLocationName);
                    }
                    manager3.locations.put(location.getName(), location);
                }
                manager3.save();
                if (followUpHandler != null) {
                    followUpHandler.handle();
                }
            } else if (handler != null) {
                handler.handle();
            }
        }
    }

    NotificationsManager$11(NotificationsManager this$0, String protocol, String path, HashMap params, CompletionHandler handler, StnLocation stnLocation, CompletionHandler completionHandler) {
        super(this$0, protocol, path, params);
        this.manager3 = this$0;
        this.handler = handler;
        this.location = stnLocation;
        this.followUpHandler = completionHandler;
    }
}
