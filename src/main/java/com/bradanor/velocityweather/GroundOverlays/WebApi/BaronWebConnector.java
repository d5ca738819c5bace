/*
 * Entry point for calls to the weather web API. Each fetch borrows a WebApiRequester from a pool
 * of up to five, makes sure it is authenticated, then performs the request for either a JSON
 * result of a given class or raw bytes. A finally block puts the requester back even when the call
 * throws. Convenience overloads build a Request from path, params, target and method, defaulting
 * to DEFAULT and GET. dispose closes the pool, and static helpers cover HTTP client setup,
 * HMAC-SHA1 keys and stream draining.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

import com.google.gson.Gson;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.HttpClient;

public class BaronWebConnector {

    // -- Variables ----------------------------------------------------------

    public static int NO_FAIL_ON_ERROR = 1;

    /**
     * With capacity 5, returning a sixth idle requester pushes the oldest out to the factory for
     * recycling. The factory is given this connector so it can build requesters for it.
     */
    private final Util$Cache<WebApiRequester> cache =
            new Util$Cache<WebApiRequester>(5, new WebApiRequesterFactory(this));

    final Object lock = new Object();

    final BaronWebConnector$AuthStore authStore;
    final BaronWebConnector$BaronWebApiDetails apiDetails;
    final BaronWebConnector$Logger logger;

    BaronWebConnector$Auth auth = null;
    /**
     * Shares the Gson instance held by BaronTextProducts, so JSON handling follows whatever
     * adapters that instance has.
     */
    final Gson gson = BaronTextProducts.gson;

    // -- Methods ------------------------------------------------------------

    public BaronWebConnector(BaronWebConnector$AuthStore authStore,
                             BaronWebConnector$BaronWebApiDetails apiDetails,
                             BaronWebConnector$Logger logger) {
        this.authStore = authStore;
        this.apiDetails = apiDetails;
        this.logger = logger;
    }

    /**
     * Borrow, authenticate, fetch, return. The finally puts the requester back whether ensureAuth
     * fails, fetchJson2 throws or the call succeeds. A null result becomes an IOException, so
     * callers never receive null.
     */
    public <T> T fetchJson(BaronWebConnector$Request request, Class<T> classOfT) throws IOException {
        T result = null;

        WebApiRequester requester = cache.get();

        try {
            if (requester.ensureAuth() == false) {
                throw new IOException("Could not get authentication token");
            }

            result = requester.fetchJson2(request, classOfT);
        } finally {
            cache.put(requester);
        }

        // This check runs after the requester is back in the pool.
        if (null == result) {
            throw new IOException("Unknown error");

        }

        return result;
    }

    /**
     * Example: params "a=1" goes to the string slot, while a Map or null goes to the object slot.
     */
    public <T> T fetchJson(String path, Object params, Class<T> classOfT,
                           BaronWebConnector$TargetServer target, BaronWebConnector$Method method)
            throws IOException {

        BaronWebConnector$Request req = new BaronWebConnector$Request(path);

        if (params instanceof String) {
            req.setParams((String)params);
        } else {
            req.setParams(params);
        }

        req.setServer(target);
        req.setMethod(method);

        return fetchJson(req, classOfT);
    }

    public <T> T fetchJson(String path, Object params, Class<T> classOfT, BaronWebConnector$TargetServer target) throws IOException {
        return fetchJson(path, params, classOfT, target, BaronWebConnector$Method.GET);
    }

    public <T> T fetchJson(String path, Object params, Class<T> classOfT) throws IOException {
        return fetchJson(path, params, classOfT, BaronWebConnector$TargetServer.DEFAULT, BaronWebConnector$Method.GET);
    }

    /**
     * Same borrow, authenticate and return cycle as fetchJson, but for bytes; a null result
     * becomes IOException("Unknown error").
     */
    public byte[] fetchBlob(BaronWebConnector$Request request) throws IOException {
        WebApiRequester requester = cache.get();
        byte[] result = null;

        try {
            if (requester.ensureAuth() == false) {
                throw new IOException("Could not get authentication token");
            }

            result = requester.fetchBytes(request);
        } finally {
            cache.put(requester);
        }

        if (null == result) {
            throw new IOException("Unknown error");
        } else {
            return result;
        }
    }

    public byte[] fetchBlob(String path, Object params, BaronWebConnector$TargetServer target,
                                   BaronWebConnector$Method method) throws IOException {
        BaronWebConnector$Request req = new BaronWebConnector$Request(path);

        if (params instanceof String) {
            req.setParams((String)params);
        } else {
            req.setParams(params);
        }

        req.setServer(target);
        req.setMethod(method);

        return fetchBlob(req);
    }

    public byte[] fetchBlob(String path, Object params, BaronWebConnector$TargetServer target) throws IOException {
        return fetchBlob(path, params, target, BaronWebConnector$Method.GET);
    }

    public byte[] fetchBlob(String path, Object params) throws IOException {
        return fetchBlob(path, params, BaronWebConnector$TargetServer.DEFAULT, BaronWebConnector$Method.GET);
    }

    /**
     * After this the cache is closed: requesters still in use elsewhere are recycled when put back
     * instead of pooled. Later fetches still work but create and recycle a requester each time.
     */
    public void dispose() {
        cache.flush();
    }



    // -- Util ---------------------------------------------------------------

    protected static final int ERR = 2;
    /**
     * Together with ERR above, these are the levels handed to the Logger.
     */
    protected static final int INFO = 1;
    protected static final int DEBUG = 0;

    static HttpClient createHttpClient() {
        return new WebApiHttpClient();
    }

    /**
     * Casts to WebApiHttpClient, so a client not made by createHttpClient throws
     * ClassCastException here.
     */
    static void shutdownHttpClient(HttpClient client) {
        ((WebApiHttpClient) client).getConnectionManager().shutdown();
    }

    /**
     * Builds an HMAC-SHA1 Mac keyed with the secret's bytes. Any failure in lookup or init is
     * printed and yields null, so callers must check for null before signing.
     */
    static Mac createMac(String sharedSecret) {
        SecretKeySpec keySpec = new SecretKeySpec(sharedSecret.getBytes(), "HmacSHA1");

        Mac mac = null;

        try {
            mac = Mac.getInstance("HmacSHA1");
            mac.init(keySpec);
        } catch (Exception e) {
            System.err.println(e);
            mac = null;
        }

        return mac;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        int n;
        byte[] buf = new byte[1024];

        while (-1 != (n = inputStream.read(buf))) {
            outputStream.write(buf, 0, n);
        }
    }

    /**
     * Reads and discards the rest of the stream. An IOException is printed and ends the drain
     * instead of propagating.
     */
    public static void consumeContent(InputStream inputStream) {
        try {
            byte[] buf = new byte[1024];

            while (-1 != inputStream.read(buf));
        } catch (IOException e) {
            System.err.println(e);
        }
    }

    /**
     * Prints rather than rethrows an IOException from close; a null argument still throws
     * NullPointerException.
     */
    public static void safeClose(Closeable closeable) {
        try {
            closeable.close();;
        } catch (IOException e) {
            System.err.println(e);
        }
    }
}
