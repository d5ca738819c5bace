/*
 * Sends a GET through the active session, drops the answer if the request was cancelled, and
 * unwraps the JSON into ProductInstance objects for a single or a batch listener. dataOf and
 * valuesOf do the unwrapping. Each listener gets either instances with a null error, or null with
 * the error, whether that error came from the network or from parsing. The AsyncTask handle of the
 * latest request is kept so that cancel can stop it.
 */
package com.bradanor.velocityweather.Core;

import com.bradanor.velocityweather.Utilities.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A signed GET of a text (JSON) product through the active {@link Session}. The answer is an
 * envelope {"&lt;product&gt;":{"data":...}} (a point value comes bare); its data becomes the product
 * instance(s), delivered on the main thread. After cancel nothing is delivered.
 */
public class RequestTextProduct {
    private final String path;
    private final RequestParams params;
    /**
     * Set by request and read by cancel; a second request on the same object replaces it, so
     * cancel then reaches only the latest task.
     */
    private AsyncTask task;
    /**
     * Checked when the answer arrives, so setting it suppresses delivery even if the task has
     * already finished.
     */
    private volatile boolean canceled;

    /**
     * @param path   The product path, relative to the key.
     * @param params The query parameters, or null.
     */
    public RequestTextProduct(String path, RequestParams params) {
        this.path = path;
        this.params = params;
    }

    /**
     * Delivers the data as one instance.
     */
    public void requestProduct(final ProductResultListener listener) {
        request(new Session.RequestTextCallback() {
            @Override
            public void onResponse(String response, Throwable error) {
                Object data = null;

                if (error == null) {
                    try {
                        // A malformed body becomes the reported error, and the listener then
                        // receives a null instance.
                        data = dataOf(response);
                    } catch (JSONException e) {
                        error = e;
                    }
                }

                listener.onLoaded(error == null ? new ProductInstance(null, data) : null, error);
            }
        });
    }

    /**
     * Delivers one instance per element of the data array (one for data that is not an array).
     */
    public void requestBatchProduct(final BatchProductResultListener listener) {
        request(new Session.RequestTextCallback() {
            @Override
            public void onResponse(String response, Throwable error) {
                List<ProductInstance> instances = null;

                if (error == null) {
                    try {
                        Object data = dataOf(response);
                        // Created only after dataOf succeeds, so a parse failure leaves the list
                        // null.
                        instances = new ArrayList<>();

                        if (data instanceof JSONArray) {
                            // Elements that are neither objects nor arrays still become instances;
                            // their getJSONObject then returns null.
                            for (int i = 0; i < ((JSONArray) data).length(); i++) {
                                instances.add(new ProductInstance(null, ((JSONArray) data).opt(i)));
                            }
                        } else {
                            instances.add(new ProductInstance(null, data));
                        }
                    } catch (JSONException e) {
                        error = e;
                    }
                }

                listener.onLoaded(instances, error);
            }
        });
    }

    public void cancel() {
        // Set before the task is cancelled so that an answer arriving meanwhile is dropped; if no
        // task exists yet, a later request still runs but delivers nothing.
        canceled = true;

        if (task != null) {
            Engine.getInstance().activeSession().cancelAsyncTask(task);
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    private void request(final Session.RequestTextCallback callback) {
        task = Engine.getInstance().activeSession().performTextRequest(new Request(Request.RequestMethod.GET, path, params), new Session.RequestTextCallback() {
            @Override
            public void onResponse(String response, Throwable error) {
                if (!canceled) {
                    callback.onResponse(response, error);
                }
            }
        });
    }

    /**
     * The "data" of an answer, or the answer itself when it has none (a point value).
     */
    static Object dataOf(String response) throws JSONException {
        JSONObject body = new JSONObject(response);
        Map<String, Object> values = valuesOf(body);

        // For {"temp":{"data":[1,2]}} this gives [1,2]; for {"value":5} there is no data key, so
        // the whole body is returned.
        return values.containsKey("data") ? values.get("data") : body;
    }

    /**
     * The values of an answer: those inside its envelope {"&lt;product&gt;":{"data":...}}, or else
     * its own top-level values.
     */
    static Map<String, Object> valuesOf(JSONObject body) {
        // Only a single-key body can be an envelope, and only when its value is an object holding
        // data; {"a":{"x":1}} stays as it is, so its only value is under the key a.
        if (body.length() == 1) {
            Object product = body.opt(body.keys().next());

            if (product instanceof JSONObject && ((JSONObject) product).has("data")) {
                body = (JSONObject) product;
            }
        }

        Map<String, Object> values = new LinkedHashMap<>();

        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, body.opt(key));
        }

        return values;
    }

    public interface ProductResultListener {
        void onLoaded(ProductInstance productInstance, Throwable error);
    }

    public interface BatchProductResultListener {
        void onLoaded(List<ProductInstance> batchProductInstances, Throwable error);
    }
}
