/*
 * Handles the reply to a subscription-update request. Any body that parses as JSON and is not a
 * key error counts as success and is saved through manager before successHandler runs. A null or
 * unparsable reply calls failureHandler. A key error regenerates keys and repeats the update via
 * NotificationsManager$8$1.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class NotificationsManager$8 extends ServiceRequestTask {
  final NotificationsManager manager;
  final CompletionHandler failureHandler;
  final CompletionHandler successHandler;

  NotificationsManager$8(NotificationsManager manager, String method, String url, HashMap params,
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

    JSONObject object;

    try {
      object = new JSONObject(responseString);

    } catch (JSONException e) {
      e.printStackTrace();
      object = null;
    }

    final boolean keyError = NotificationsManager.isInvalidAccessKeyError(object);

    if (keyError) {
      manager.generateAndUpdateNewAccessKeys(new NotificationsManager$8$1(this), failureHandler);
    } else {
      // Beyond the key-error check, the object's contents are not inspected. Any parsed object
      // reaches the success path.
      if (object != null) {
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
