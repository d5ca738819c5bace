/*
 * Reads the response of a legacy subscriptions request: a flat JSON object whose keys, apart from
 * three account fields, are alert codes mapped to integers. Each such key becomes a
 * LegacySubscription whose enabled flag is true only for the value 1, and the list goes to the
 * legacy handler. A null result or a body that is not a JSON object goes to the failure handler.
 * Unlike the other tasks here, handleResult does not call the superclass first.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class NotificationsManager$16 extends ServiceRequestTask {
    final NotificationsManager manager7;
    final CompletionHandler handler;
    final LegacySubscriptionsCompletionHandler legacyHandler;

    @Override
    protected final void onPostExecute(Object result) {
        handleResult((String) result);
    }

    @Override
    protected final void handleResult(String result) {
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
            JSONObject jsonObject2 = jsonObject;
            if (jsonObject2 != null) {
                ArrayList<LegacySubscriptionsCompletionHandler$LegacySubscription> legacySubscriptions = new ArrayList();
                Iterator<String> iterator = jsonObject2.keys();
                // Every key except the account fields is an alert code mapped to 0/1
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    // Example: {"accessKey": ..., "active": 1, "codeA": 1, "codeB": 0} yields
                    // codeA enabled and codeB disabled; the skipped keys never become
                    // subscriptions.
                    if (!key.equals("accessKey") && !key.equals("saftnetId") && !key.equals("active")) {
                        LegacySubscriptionsCompletionHandler$LegacySubscription subscription = new LegacySubscriptionsCompletionHandler$LegacySubscription();
                        subscription.code = key;
                        try {
                            // A value that is not an integer throws before the add, so that key is
                            // left out of the list.
                            subscription.enabled = jsonObject2.getInt(key) == 1;
                            legacySubscriptions.add(subscription);
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                // If legacyHandler is null the parsed list is dropped and no callback runs, not
                // even the failure handler.
                if (legacyHandler != null) {
                    legacyHandler.handle(legacySubscriptions);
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
    NotificationsManager$16(NotificationsManager this$0, String protocol, String path, CompletionHandler handler, LegacySubscriptionsCompletionHandler legacySubscriptionsCompletionHandler) {
        super(this$0, protocol, path, null);
        this.manager7 = this$0;
        this.handler = handler;
        this.legacyHandler = legacySubscriptionsCompletionHandler;
    }
}
