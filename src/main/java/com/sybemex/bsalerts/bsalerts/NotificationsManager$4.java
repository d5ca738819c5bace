/*
 * Handles the reply to a deactivation request. A reply with a "subscriber" entry marks manager as
 * logged out, saves, and calls successHandler. A key error refreshes keys and retries through
 * NotificationsManager$4$1.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class NotificationsManager$4 extends ServiceRequestTask {
  final NotificationsManager manager;
  final CompletionHandler failureHandler;
  final CompletionHandler successHandler;

  NotificationsManager$4(NotificationsManager manager, String method, String url, HashMap params,
      CompletionHandler failureHandler, CompletionHandler successHandler)
  {
    super(manager, method, url, params);

    this.manager = manager;
    this.failureHandler = failureHandler;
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

    JSONObject object = null;
    boolean subscriberCreated = false;

    try {
      object = new JSONObject(responseString);
      // org.json's get throws for a missing key. A reply without "subscriber" therefore lands in
      // the catch with object set and subscriberCreated still false.
      subscriberCreated = object.get("subscriber") != null;

    } catch (JSONException e) {
      e.printStackTrace();
    }

    final boolean keyError = NotificationsManager.isInvalidAccessKeyError(object);

    if (keyError) {
      manager.generateAndUpdateNewAccessKeys(new NotificationsManager$4$1(this), failureHandler);
    } else {

      // loggedIn is cleared and saved before successHandler runs. A parse failure or a missing
      // subscriber calls failureHandler instead.
      if (object != null && subscriberCreated) {
        manager.loggedIn = false;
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
