/*
 * Handles the reply to a location deletion request and changes local state only after the reply
 * parses. With removeLocation the location is dropped from manager.locations by name; otherwise it
 * is kept but disabled. State is saved before successHandler. A null or unparsable reply calls
 * failureHandler, and a key error retries through NotificationsManager$9$1.
 */
package com.sybemex.bsalerts.bsalerts;

import org.json.JSONException;
import org.json.JSONObject;

final class NotificationsManager$9 extends ServiceRequestTask {
  final NotificationsManager manager;
  final CompletionHandler failureHandler;
  final StnLocation location;
  final boolean removeLocation;
  final CompletionHandler successHandler;

  NotificationsManager$9(NotificationsManager manager, String method, String url,
      CompletionHandler failureHandler, StnLocation location, boolean removeLocation, CompletionHandler successHandler)
  {
    super(manager, method, url, null);
    this.manager = manager;
    this.failureHandler = failureHandler;
    this.location = location;
    this.removeLocation = removeLocation;
    this.successHandler = successHandler;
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

    final boolean keyError = NotificationsManager.isInvalidAccessKeyError(object);

    if (keyError) {
      manager.generateAndUpdateNewAccessKeys(new NotificationsManager$9$1(this), failureHandler);
    } else {
      if (object != null) {
        if (removeLocation) {
          // Removal uses getName as the key, so the map must be keyed by location name. A location
          // stored under another key stays in place.
          manager.locations.remove(location.getName());
        } else {
          location.setIsEnabled(false);
        }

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
