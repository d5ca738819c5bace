/*
 * Handles the reply to a request that installs a new access key and secret. On acceptance both are
 * stored on target and saved via manager; otherwise failureHandler runs.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class NotificationsManager$31 extends ServiceRequestTask {
  final NotificationsManager manager;
  final NotificationsManager target;
  final String accessKey;
  final String secret;
  final CompletionHandler successHandler;
  final CompletionHandler failureHandler;

  NotificationsManager$31(NotificationsManager manager, String method, String url, HashMap params, NotificationsManager target,
      String accessKey, String secret, CompletionHandler successHandler, CompletionHandler failureHandler)
  {
    // accessKey and secret are held here rather than read from the reply, and they reach target
    // only after the server accepts them.
    super(manager, method, url, params);

    this.manager = manager;
    this.target = target;
    this.accessKey = accessKey;
    this.secret = secret;
    this.successHandler = successHandler;
    this.failureHandler = failureHandler;
  }

  @Override
  protected final void onPostExecute(Object result) {
    handleResult((String) result);
  }

  @Override
  protected final void handleResult(String responseString)
  {
    super.handleResult(responseString);

    JSONObject object;

    // A null reply and an unparsable body both leave object null, which ends in failureHandler.
    if (responseString != null) {
      try {
        object = new JSONObject(responseString);

      } catch (JSONException e) {
        e.printStackTrace();
        object = null;
      }
    } else {
      object = null;
    }

    // A body that parses as JSON and carries no "error_code" entry counts as acceptance. Keys are
    // saved before successHandler runs.
    if (object != null && !object.has("error_code")) {
      target.sharedAccessKey = accessKey;
      target.setSharedAccessKeySecret(secret);
      manager.save();

      if (successHandler != null) {
        successHandler.handle();
      }
    } else if (failureHandler != null) {
      failureHandler.handle();
    }
  }
}
