/*
 * Handles the reply to a registration request. A null reply, or one without a "subscriber" object,
 * calls failureHandler. A reply judged an invalid-access-key error gets new keys and then a fresh
 * manager.register with the same handlers. On success it stores subscriber_id on target and copies
 * each returned location_id onto the target location named by the entry's label, then saves
 * through manager before calling successHandler.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NotificationsManager$30 extends ServiceRequestTask {
  final NotificationsManager manager;
  final CompletionHandler failureHandler;
  final CompletionHandler successHandler;
  final NotificationsManager target;

  NotificationsManager$30(NotificationsManager manager, String method, String url, HashMap params,
      CompletionHandler failureHandler, CompletionHandler successHandler, NotificationsManager target)
  {
    super(manager, method, url, params);

    this.manager = manager;
    this.failureHandler = failureHandler;
    this.successHandler = successHandler;
    this.target = target;
  }

  @Override
  protected final void onPostExecute(Object result) {
    // The result is cast to String, so the request must produce a String or null.
    handleResult((String) result);
  }

  @Override
  protected final void handleResult(String responseString)
  {
    super.handleResult(responseString);

    if (responseString == null) {
      if (failureHandler != null) {
        failureHandler.handle();
      }
      return;
    }

    JSONObject object;

    // A body that is not valid JSON leaves object null. It is still passed to the key-error check
    // and otherwise ends in failureHandler.
    try {
      object = new JSONObject(responseString);

    } catch (JSONException e) {
      e.printStackTrace();
      object = null;
    }

    final boolean keyError = NotificationsManager.isInvalidAccessKeyError(object);

    if (keyError) {
      // The retry handler calls manager.register again with the original handlers, so the caller
      // gets the outcome of the second attempt. failureHandler is handed to the key update as
      // well.
      manager.generateAndUpdateNewAccessKeys(new CompletionHandler() {
        @Override
        public void handle() {
          // try again
          manager.register(successHandler, failureHandler);
        }
      }, failureHandler);

    } else {
      if (object != null) {
        JSONObject jsonObject;
        try {
          jsonObject = object.getJSONObject("subscriber");
        } catch (JSONException e) {
          e.printStackTrace();
          jsonObject = null;
        }

        if (jsonObject == null) {
          if (failureHandler != null) {
            failureHandler.handle();
          }
          return;
        }

        String subscriberId;
        try {
          // A missing or unreadable subscriber_id is only logged. Registration still succeeds and
          // subscriptionId keeps its previous value, because the assignment comes after the read.
          subscriberId = (String) jsonObject.get("subscriber_id");
          target.subscriptionId = subscriberId;
        } catch (JSONException e) {
          e.printStackTrace();
        }

        JSONArray jsonLocations;
        try {
          jsonLocations = jsonObject.getJSONArray("locations");
        } catch (JSONException e) {
          e.printStackTrace();
          jsonLocations = null;
        }

        if (jsonLocations != null) {
          for (int i = 0; i < jsonLocations.length(); i++) {
            JSONObject jsonLocation;
            try {
              jsonLocation = jsonLocations.getJSONObject(i);
            } catch (JSONException e) {
              e.printStackTrace();
              jsonLocation = null;
            }

            String name;
            try {
              name = (String) jsonLocation.get("label");
            } catch (JSONException e) {
              e.printStackTrace();
              name = null;
            }

            // Entries are matched by label against the keys of target.locations, so a label of
            // "Home" updates only the location stored under "Home". Labels with no local match are
            // skipped.
            StnLocation location = target.locations.get(name);

            if (location != null) {
              try {
                location.setUuid((String) jsonLocation.get("location_id"));
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }
        }

        // Saving happens even when no location matched, and always before successHandler runs.
        manager.save();

        if (successHandler != null) {
          successHandler.handle();
        }

      } else if (failureHandler != null) {
        failureHandler.handle();
      }
    }
  }
}
