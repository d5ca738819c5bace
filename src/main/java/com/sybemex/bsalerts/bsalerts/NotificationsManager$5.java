/*
 * Handles the reply to a subscriptions request. It reads subscription_profile.subscriptions into
 * AlertType objects keyed by code and hands that one map to every location in target.locations. A
 * null reply, an unparsable body, or a missing subscriptions array calls failureHandler. A key
 * error refreshes keys and repeats the request through NotificationsManager$5$1.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NotificationsManager$5 extends ServiceRequestTask {
  final NotificationsManager manager;
  final CompletionHandler failureHandler;
  final CompletionHandler successHandler;
  final NotificationsManager target;

  NotificationsManager$5(NotificationsManager manager, String method, String url,
      CompletionHandler failureHandler, CompletionHandler successHandler, NotificationsManager target)
  {
    // This request carries no parameters, so null is passed for params.
    super(manager, method, url, null);
    this.manager = manager;
    this.failureHandler = failureHandler;
    this.successHandler = successHandler;
    this.target = target;
  }

  @Override
  protected final void onPostExecute(Object result) {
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

    try {
      object = new JSONObject(responseString);

    } catch (JSONException e) {
      e.printStackTrace();
      object = null;
    }

    // object may be null here after a parse failure. It reaches the key-error check before the
    // null test below.
    boolean keyError = NotificationsManager.isInvalidAccessKeyError(object);

    if (keyError) {
      // try again once new keys are in place
      manager.generateAndUpdateNewAccessKeys(new NotificationsManager$5$1(this), failureHandler);

    } else {
      if (object != null) {
        JSONArray geoSubscriptions;

        try {
          // Both levels must exist. A missing subscription_profile or subscriptions entry throws
          // and is treated like an absent array.
          JSONObject subscriptionProfile = object.getJSONObject("subscription_profile");
          geoSubscriptions = subscriptionProfile.getJSONArray("subscriptions");
        } catch (JSONException e) {
          e.printStackTrace();
          geoSubscriptions = null;
        }

        if (geoSubscriptions != null) {
          // Keyed by alert_type_xid. Two entries with the same code leave only the later one in
          // the map.
          HashMap<String, AlertType> subscriptionsMap = new HashMap<String, AlertType>();

          for (int i = 0; i < geoSubscriptions.length(); i++) {
            JSONObject jsonSubscription;
            try {
              jsonSubscription = geoSubscriptions.getJSONObject(i);

            } catch (JSONException e) {
              e.printStackTrace();
              jsonSubscription = null;
            }

            // Array elements that are not objects are skipped, so the map can hold fewer entries
            // than the array has.
            if (jsonSubscription != null) {
              AlertType aAlertType = new AlertType();
              // Each field is read in its own try. A missing or mistyped field is logged and
              // skipped while the remaining fields are still read.
              try {
                aAlertType.setCode(jsonSubscription.getString("alert_type_xid"));
              } catch (JSONException e) {
                e.printStackTrace();
              }
              try {
                aAlertType.setAlertTitle(jsonSubscription.getString("description"));
              } catch (JSONException e) {
                e.printStackTrace();
              }
              try {
                aAlertType.setDescription(jsonSubscription.getString("long_description"));
              } catch (JSONException e) {
                e.printStackTrace();
              }
              try {
                aAlertType.setUuid(jsonSubscription.getString("alert_type_id"));
              } catch (JSONException e) {
                e.printStackTrace();
              }
              try {
                aAlertType.setSubscribed(jsonSubscription.getBoolean("is_subscribed"));
              } catch (JSONException e) {
                e.printStackTrace();
              }
              try {
                // The server flag is inverted: is_mutable true gives immutable false, and
                // is_mutable false gives immutable true.
                aAlertType.setImmutable(! jsonSubscription.getBoolean("is_mutable"));
              } catch (JSONException e) {
                e.printStackTrace();
              }
              try {
                aAlertType.setCategory(jsonSubscription.getString("category"));
              } catch (JSONException e) {
                e.printStackTrace();
              }
              subscriptionsMap.put(aAlertType.getCode(), aAlertType);
            }
          }

          Iterator<StnLocation> locationIterator = target.locations.values().iterator();

          while (locationIterator.hasNext()) {
            StnLocation location = locationIterator.next();
            // All locations get the same map. An empty subscriptions array gives each location an
            // empty map and still takes the success path.
            location.setSubscriptions(subscriptionsMap);
          }

          if (successHandler != null) {
            manager.save();
            successHandler.handle();
          }

        } else if (failureHandler != null) {
          failureHandler.handle();
        }
      } else if (failureHandler != null) {
        failureHandler.handle();
      }
    }
  }
}
