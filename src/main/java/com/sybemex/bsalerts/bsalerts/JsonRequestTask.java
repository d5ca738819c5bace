/*
 * Adapts ServiceRequestTask to JSON replies. The constructors fill in GET and a null body where
 * these are omitted, and pass null as the first argument. handleResult turns the raw string into a
 * JSONObject for the subclass's onResponse.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request of {@link NotificationsManager} whose reply is read as a JSON object: onResponse gets
 * the parsed body, {"error_code":800103} for an invalid access key, or null when the request
 * failed or the body is not a JSON object.
 */
abstract class JsonRequestTask extends ServiceRequestTask {

    JsonRequestTask(String method, String url, HashMap<String, Object> body) {
        super(null, method, url, body);
    }

    JsonRequestTask(String method, String url) {
        this(method, url, null);
    }

    JsonRequestTask(String url) {
        this("GET", url, null);
    }

    protected abstract void onResponse(JSONObject response);

    @Override
    protected void handleResult(String result) {
        JSONObject response = null;
        if (result != null) {
            try {
                response = new JSONObject(result);
            } catch (JSONException e) {
                // A body that does not parse is only logged, and onResponse still runs with null,
                // so subclasses must treat null as failure.
                e.printStackTrace();
            }
        }
        onResponse(response);
    }
}
