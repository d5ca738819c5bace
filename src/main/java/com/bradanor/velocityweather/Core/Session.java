/*
 * Sends HTTP GET requests to a set of weather API hosts through one shared, thread-safe Apache
 * client. For API requests, buildUrl asks makeMetaURL for a signed URL on the next host in
 * rotation and appends the parameters. executeRequest runs that URL and hands back the body
 * entity, which the text, byte and synchronous wrappers read. performRequest and the listener form
 * of performRequestByUrl store the parsed JSON values or the error in a RequestState instead. The
 * key and secret must be set before any signed request, or no URL is built and the request ends
 * with a null result or an error. Each asynchronous task is kept in runningTasks until it finishes
 * or is cancelled, so onDestroy can cancel whatever is still listed.
 */
package com.bradanor.velocityweather.Core;

import android.util.Log;

import com.bradanor.velocityweather.Utilities.AsyncTask;
import com.bradanor.velocityweather.Utilities.Signature;

import java.io.InterruptedIOException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a session which can make requests
 * and process thrown exceptions.
 */
public class Session {

    // Hosts

    /**
     * The various hosts which are available.
     */
    private List<String> hosts;

    /**
     * The hosts used when Engine.isUseSSL is off.
     */
    private List<String> plainHosts;

    /**
     * Rotates through the hosts on each request.
     */
    private AtomicInteger requestCounter;

    // Http

    /**
     * The timeout for trying to connect to the server in milliseconds.
     */
    public static final int TIMEOUT_CONNECT = 30000;
    /**
     * The timeout for trying to read from the server in milliseconds.
     */
    public static final int TIMEOUT_READ = 30000;
    /**
     * The maximum connections a route can have at a given time.
     */
    public static final int MAX_CONNECTIONS_PER_ROUTE = 200;
    /**
     * The total number of connections allowed at any time.
     */
    public static final int MAX_TOTAL_CONNECTIONS = 200;

    // Security
    /**
     * The key to use for communicating with the back end servers.
     * This can be set by initializing a session with a key, or by
     * setting the key through the set key method.
     */
    private String key;
    /**
     * The secret to use with the key for the current session.
     * This can be set by initializing a session with a secret, or
     * by passing a secret to the set key method.
     */
    private String secret;

    /**
     * Tasks started by the perform methods; a copy-on-write list lets onDestroy iterate it while
     * tasks remove themselves in onPostExecute or onCancelled.
     */
    List<AsyncTask> runningTasks;

    /**
     * One client for every request; its pooled, thread-safe connection manager lets the
     * thread-pool tasks share it concurrently.
     */
    DefaultHttpClient httpClient;

    /**
     * Initialize the session with the given key and secret.
     *
     * @param key    The key to be used by the session.
     * @param secret The secret used by the session.
     */
    public Session(String key, String secret) {
        hosts = new ArrayList<String>() {{
            add("api1.weatherapi.example/v1/");
            add("api2.weatherapi.example/v1/");
            add("api3.weatherapi.example/v1/");
            add("api4.weatherapi.example/v1/");
            add("api5.weatherapi.example/v1/");
        }};

        // The settings (system properties) "velocityweather.hosts" and, for http,
        // "velocityweather.hosts.http" name other hosts: comma-separated entries such as
        // "localhost:18443/v1/", repeated to fill the five places.
        hosts = hostsSetting("velocityweather.hosts", hosts);
        // The http list falls back to the already resolved https list, so one
        // "velocityweather.hosts" setting changes both schemes unless the http setting is also
        // given.
        plainHosts = hostsSetting("velocityweather.hosts.http", hosts);

        // Starts at 0, but makeMetaURL increments before reading, so the first request goes to the
        // host at index 1.
        requestCounter = new AtomicInteger(0);

        runningTasks = new CopyOnWriteArrayList<>();

        this.key = key;
        this.secret = secret;

        // Only these two schemes are registered: http on port 80 and https on port 443.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        HttpParams params = new BasicHttpParams();

        // Both pool limits are 200, so a single host may take the whole pool.
        ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(MAX_CONNECTIONS_PER_ROUTE));
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECT);
        // These timeouts are client defaults; executeRequest and performRequestByUrl also set the
        // same values on each GET.
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_READ);
        HttpConnectionParams.setTcpNoDelay(params, true);

        ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);

        httpClient = new DefaultHttpClient(connectionManager, params);
    }

    /**
     * Replaces the defaults with the comma-separated system property, trimming each entry and
     * repeating entries until the list matches the defaults' length. With "a,b" and five defaults
     * the result is a, b, a, b, a. A missing or blank property returns the defaults list itself.
     * The list keeps its length, so makeMetaURL's indexes 0 to 4 stay valid.
     */
    private static List<String> hostsSetting(String name, List<String> defaults) {
        String setting = System.getProperty(name);

        if (setting == null || setting.trim().isEmpty())
            return defaults;

        String[] entries = setting.split(",");
        List<String> configured = new ArrayList<>();

        for (int i = 0; i < defaults.size(); i++)
            configured.add(entries[i % entries.length].trim());

        return configured;
    }

    /**
     * Cancels every task still listed, passing true to allow interruption, then empties the list.
     * Callbacks of tasks that are cancelled this way are not called from onPostExecute.
     */
    public void onDestroy() {

        for (AsyncTask t : runningTasks) {
            t.cancel(true);
        }

        runningTasks.clear();
    }

    /**
     * Removes the task from the list before cancelling, so onDestroy will not cancel it again;
     * returns whatever cancel(true) reports.
     */
    public boolean cancelAsyncTask(AsyncTask task){
        runningTasks.remove(task);

        return task.cancel(true);
    }

    public String getKey() {
        return this.key;
    }

    public void setKeyAndSecret(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }

    public synchronized String makeMetaURL(String path) {

        if (key != null && secret != null) {

            try {
                if (requestCounter.incrementAndGet() > 4)
                    requestCounter.set(0);


                // The same SSL flag from Engine picks both the scheme prefix and the host list, so
                // http URLs always use plainHosts.
                return Signature.signRequest(String.format("%s%s%s/%s", (Engine.getInstance().isUseSSL() ? "https://" : "http://"), (Engine.getInstance().isUseSSL() ? hosts : plainHosts).get(requestCounter.get()), this.key, path), this.key, this.secret);

            } catch (SignatureException e) {
                e.printStackTrace();
            }

        } else {
            Log.e("Session", "Api key or secret is null. Try Engine.getInstance().setKeyAndSecret(api_key, api_secret); before using SDK.");
        }

        return null;
    }


    /**
     * The signed URL of the endpoint with the parameters appended, or null without a key and
     * secret.
     */
    public String buildUrl(String endpoint, RequestParams parameters) {

        String url = makeMetaURL(endpoint);

        if (url != null && parameters != null) {

            String parameterString = parameters.toString();

            // Adds one separator unless the signed URL already ends in "&", so the parameters
            // never follow a doubled "&".
            if (!url.endsWith("&"))
                url += "&";

            url += parameterString;
        }

        return url;
    }

    /**
     * Synchronous GET of a signed URL. The state gets the values of the answer (those inside its
     * envelope) or the error; the returned response, null on error, is to be closed.
     */
    public Response performRequest(String url, RequestTextProduct product, RequestState state) {

        // Runs on the caller's thread. Every failure, including a null URL, lands in the catch
        // block and is stored in the state instead of being thrown.
        try {
            if (url == null)
                throw new IllegalStateException("Api key or secret is null");

            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = httpClient.execute(httpGet);

            // Cancellation is only checked after the response arrives. The body is drained first
            // so the pooled connection can be used again.
            if (product.isCanceled()) {
                EntityUtils.consumeQuietly(response.getEntity());
                state.setError(new Throwable("The request was canceled"));
                return null;
            }

            if (response.getStatusLine().getStatusCode() != 200) {
                EntityUtils.consumeQuietly(response.getEntity());
                state.setError(new Throwable("Response status " + response.getStatusLine().getStatusCode()));
                return null;
            }

            // Values come from the whole JSON body; RequestTextProduct.valuesOf decides which of
            // them reach the state.
            Response result = new Response(response);
            state.setValues(RequestTextProduct.valuesOf(new JSONObject(EntityUtils.toString(response.getEntity()))));
            return result;

        } catch (Exception e) {
            Log.e("Session", "Exception: " + e.toString() + " url - " + url);
            state.setError(e);
        }

        return null;
    }

    /**
     * Runs executeRequest on the thread pool and reads the body as text. The callback gets either
     * the text or a Throwable, never both. A non-200 status, an unsigned request and an exception
     * all end in the same "Response = null" error.
     */
    public AsyncTask performTextRequest(final Request request, final RequestTextCallback callback) {

        AsyncTask task = new AsyncTask() {
            @Override
            protected final Object doInBackground(Object[] params) {
                return this.fetchText();
            }

            @Override
            protected final void onPostExecute(Object object) {
                String text = (String) object;
                super.onPostExecute(text);

                // Leaves the tracked list before the callback runs, so a later onDestroy does not
                // cancel a task that has already finished.
                runningTasks.remove(this);

                if (callback != null) {
                    if (text != null) {
                        callback.onResponse(text, null);
                    } else {
                        callback.onResponse(null, new Throwable("Response = null"));
                    }
                }
            }

            private String fetchText() {
                try {
                    HttpEntity entity = executeRequest(request);
                    if (entity != null) {
                        return EntityUtils.toString(entity);
                    }

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Log.e("Session", "OutOfMemoryError: " + e.toString() + " url - " + request.path);

                } catch (Error | Exception e) {
                    e.printStackTrace();
                    Log.e("Session", "Exception: " + e.toString() + " url - " + request.path);
                }

                return null;
            }

            @Override
            protected final void onCancelled() {
                super.onCancelled();

                runningTasks.remove(this);
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        runningTasks.add(task);

        return task;
    }


    /**
     * Same flow as performTextRequest, but the body is read as raw bytes.
     */
    public AsyncTask performAsyncRequest(final Request request, final RequestBinaryCallback callback) {

        AsyncTask task = new AsyncTask() {
            @Override
            protected final Object doInBackground(Object[] params) {
                return this.fetchBytes();
            }

            @Override
            protected final void onPostExecute(Object object) {
                byte[] bytes = (byte[]) object;
                super.onPostExecute(bytes);

                runningTasks.remove(this);

                if (callback != null) {
                    if (bytes != null) {
                        callback.onResponse(bytes, null);
                    } else {
                        callback.onResponse(null, new Throwable("ERROR - performAsyncRequest"));
                    }
                }
            }

            private byte[] fetchBytes() {
                try {
                    HttpEntity entity = executeRequest(request);
                    if (entity != null) {
                        return EntityUtils.toByteArray(entity);
                    }

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Log.e("Session", "OutOfMemoryError: " + e.toString() + " url - " + request.path);

                } catch (Error | Exception e) {
                    e.printStackTrace();
                    Log.e("Session", "Exception: " + e.toString() + " url - " + request.path);
                }

                return null;
            }

            @Override
            protected final void onCancelled() {
                super.onCancelled();

                runningTasks.remove(this);
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        runningTasks.add(task);

        return task;
    }

    /**
     * Blocks the calling thread; returns null on any failure instead of throwing.
     */
    public byte[] performSyncRequest(final Request request) {

        try {
            HttpEntity entity = executeRequest(request);
            if (entity != null) {
                return EntityUtils.toByteArray(entity);
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.e("Session", "OutOfMemoryError: " + e.toString() + " url - " + request.path);

        } catch (Error | Exception e) {
            e.printStackTrace();
            Log.e("Session", "Exception: " + e.toString() + " url - " + request.path);
        }

        return null;
    }

    /**
     * Returns the entity only for status 200, and it is still unread; the caller must consume it
     * to free the connection. Any other status drains the body and returns null, as does a missing
     * key or secret.
     */
    final HttpEntity executeRequest(final Request request) {

        String url = buildUrl(request.path, request.parameters);

        if (url == null)
            return null;

        HttpGet httpGet = new HttpGet(url);
        // These per-request params carry only the two timeouts, set to the same values as the
        // client defaults.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_READ);
        httpGet.setParams(params);


        try {

            HttpResponse response = httpClient.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == 200) {
                return response.getEntity();
            }

            EntityUtils.consumeQuietly(response.getEntity());

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.e("Session", "OutOfMemoryError: " + e.toString() + " url - " + url);

        } catch (InterruptedIOException ignored) {

        } catch (Error | Exception e) {
            e.printStackTrace();
            Log.e("Session", "Exception: " + e.toString() + " url - " + url);
        }

        return null;
    }


    /**
     * Fetches the URL as given, with no signing, host rotation or key check, and returns the body
     * as text.
     */
    public AsyncTask performRequestByUrl(final String url, final RequestTextCallback callback) {

        AsyncTask task = new AsyncTask() {
            @Override
            protected final Object doInBackground(Object[] params) {
                return this.fetchUrlText();
            }

            @Override
            protected final void onPostExecute(Object object) {
                String text = (String) object;
                super.onPostExecute(text);

                runningTasks.remove(this);

                if (callback != null) {
                    if (text != null) {
                        callback.onResponse(text, null);
                    } else {
                        callback.onResponse(null, new Throwable("ERROR - performRequestByUrl"));
                    }
                }
            }

            private String fetchUrlText() {

                HttpGet httpGet = new HttpGet(url);
                HttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECT);
                HttpConnectionParams.setSoTimeout(params, TIMEOUT_READ);
                httpGet.setParams(params);

                try {

                    HttpResponse response = httpClient.execute(httpGet);

                    if (response.getStatusLine().getStatusCode() == 200) {
                        return EntityUtils.toString(response.getEntity());

                    } else {
                        // The body is drained so the connection goes back to the pool.
                        EntityUtils.consumeQuietly(response.getEntity());
                        Log.e("Session", "Failed to download file");
                        return null;
                    }

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Log.e("Session", "OutOfMemoryError: " + e.toString() + " url - " + url);

                } catch (Error | Exception e) {
                    e.printStackTrace();
                    Log.e("Session", "Exception: " + e.toString() + " url - " + url);
                }

                return null;
            }

            @Override
            protected final void onCancelled() {
                super.onCancelled();

                runningTasks.remove(this);
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        runningTasks.add(task);

        return task;
    }

    /**
     * Unsigned GET of a JSON file, as the other performRequestByUrl. The listener gets a state
     * with the file's top-level values or the error.
     */
    public AsyncTask performRequestByUrl(final String url, final RequestCallback.ErrorListener listener) {

        // Reuses the text form. A download error is passed through unchanged, and a JSON parse
        // failure takes its place as the error.
        return performRequestByUrl(url, new RequestTextCallback() {
            @Override
            public void onResponse(String response, Throwable error) {
                RequestState state = new RequestState();

                if (error == null) {
                    try {
                        state.setValues(RequestTextProduct.valuesOf(new JSONObject(response)));
                    } catch (JSONException e) {
                        error = e;
                    }
                }

                // Called on success as well, where error is null, so the state ends with values
                // and no error.
                state.setError(error);
                listener.onResponse(state);
            }
        });
    }

    /**
     * Callback receiving a text response or an error.
     */
    public interface RequestTextCallback {
        /**
         * Exactly one argument is non-null: the body text on success, or the error on failure.
         */
        void onResponse(String response, Throwable error);
    }

    /**
     * Callback receiving a binary response or an error.
     */
    public interface RequestBinaryCallback {
        /**
         * Exactly one argument is non-null: the body bytes on success, or the error on failure.
         */
        void onResponse(byte[] response, Throwable error);
    }

}
