/*
 * Turns a BaronWebConnector Request into an Apache HttpClient request, executes it and returns the
 * body as bytes or as a Gson-parsed object. fetchJson2 calls fetchBytes, which calls
 * buildHttpRequest to choose the URL, attach authentication and set the body. fetchBytes then
 * reads the response and turns error statuses into RequestFailedException. ensureAuth fills the
 * connector's shared auth under connector.authLock and sets this requester's appKey and Mac. Every
 * server except KEYSTORE uses that Mac, so ensureAuth must succeed before such requests. Each
 * instance keeps its own time-window signature cache.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

import com.bradanor.velocityweather.Core.Engine;
import com.bradanor.velocityweather.GroundOverlays.WebApi.BaronTextProducts.SharedKey;
import com.bradanor.velocityweather.GroundOverlays.WebApi.BaronTextProducts.SharedKeyParams;
import com.bradanor.velocityweather.GroundOverlays.WebApi.BaronWebConnector.Method;
import com.bradanor.velocityweather.GroundOverlays.WebApi.BaronWebConnector.Request;
import com.bradanor.velocityweather.GroundOverlays.WebApi.BaronWebConnector.TargetServer;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

final class WebApiRequester {
    /**
     * HMAC built from the shared secret; null until ensureAuth succeeds.
     */
    private Mac mac;
    final BaronWebConnector connector;
    /**
     * Holds the signature for lastSignatureWindow; both are updated together in buildHttpRequest's
     * window-signature branch.
     */
    private String cachedSignature;
    private String appKey;
    private long lastSignatureWindow;
    final HttpClient httpClient;
    private WebApiRequester(BaronWebConnector connector) {
        this.connector = connector;
        this.mac = null;
        cachedSignature = "";
        appKey = null;
        lastSignatureWindow = 0;
        // WebApiRequesterFactory.recycle passes this client back to the connector.
        httpClient = BaronWebConnector.access$900();
    }

    WebApiRequester(BaronWebConnector connector, byte ignored) {
        this(connector);
    }

    /**
     *  Builds Auth data for this app by fetching a sharedkey from the
     *  keystore server.
     *
     *  @return the Auth object or null on an error
     */
    private BaronWebConnector.Auth requestSharedKeyAuth() {

        SharedKeyParams params = new SharedKeyParams(BaronWebConnector.access$1300(connector));
        try {
            Request request = new Request("sharedkey");
            request.setParams(params);
            request.setServer(TargetServer.KEYSTORE);
            // The KEYSTORE branch of buildHttpRequest needs no Mac, so this call works before any
            // auth exists.
            request.setMethod(Method.POST);

            SharedKey key = fetchJson2(request, SharedKey.class);

            // A key missing its key or secret, or not enabled, gives null just as an IOException
            // does.
            if(null != key && null != key.key && null != key.secret && key.enabled)
            {
                return new BaronWebConnector.Auth(key.key, key.secret);
            }
        } catch (IOException ex) {
            connector.logger.log(2, String.format("Cannot create shared key: %1$s", ex.getMessage()));
        }

        return null;
    }

    /**
     * Makes sure that we have Auth data. Returns true
     * if we have Auth data, false if we cannot obtain it.
     */
    public boolean ensureAuth() {
        // appKey is per requester, so each instance takes the lock only until it succeeds; later
        // calls return true without locking.
        if(this.appKey == null) {
            synchronized(connector.authLock) {
            
                // Auth is resolved in order: the connector's field, then authStore, then a new key
                // from the keystore, which is saved back to authStore.
                if(null == connector.auth) {
                    connector.auth = connector.authStore.getAuth();

                    if(null == connector.auth) {
                        connector.auth = requestSharedKeyAuth();

                        if(null == connector.auth) {
                            // appKey stays null, so the next call retries the whole lookup.
                            return false;
                        }

                        connector.authStore.setAuth(connector.auth);
                    }
                }

                this.appKey = connector.auth.appKey;
                this.mac = BaronWebConnector.createMac(connector.auth.sharedSecret);
            }
        }
        return true;
    }


    private HttpUriRequest buildHttpRequest(Request request) throws IOException {
        TargetServer server = request.getServer();
        Method method = request.getMethod();
        String path = request.path;
        boolean isObjectParams = false;
        HttpUriRequest httpRequest;

        // get the parameters
        String params = request.getParamStr();

        // A string parameter wins; otherwise the parameter object is serialized to JSON and marked
        // so a body gets application/json; with neither, params is empty.
        if(null == params) {
            Object paramsObj = request.getParamObj();
            if(null != paramsObj) {
                isObjectParams = true;
                params = connector.gson.toJson(paramsObj);

                connector.logger.log(0, params);
            } else {
                params = "";
            }
        }

        String fullPath;
        // KEYSTORE URLs always use https and carry no ts/sig authentication.
        if(server == TargetServer.KEYSTORE) {
            fullPath = String.format("https://%1$s/%2$s/%3$s/%4$s", BaronWebConnector.access$1600(connector), BaronWebConnector.access$1500(connector), BaronWebConnector.access$1700(connector), path);
        } else {
            String serverUrl;
            String data;
            boolean isSigned;

            if(server == TargetServer.ALERTS) {
                serverUrl = BaronWebConnector.access$1900(connector);
            } else if(server == TargetServer.MOBILE) {
                serverUrl = BaronWebConnector.access$2000(connector);
            } else if(server == TargetServer.UGC) {
                serverUrl = BaronWebConnector.access$2100(connector);
            } else if(server == TargetServer.MAPS) {
                serverUrl = BaronWebConnector.access$2200(connector);
            } else {
                // Any server not matched above uses this URL.
                serverUrl = BaronWebConnector.access$2300(connector);
            }

            // MOBILE and UGC get a per-request signature over method, path and query; ALERTS, MAPS
            // and the fallback use the shared window signature.
            if(server == TargetServer.MOBILE || server == TargetServer.UGC) {
                isSigned = true;
            } else {
                isSigned = false;
            }

            // build authentication data
            String authData;
            boolean useSSL = Engine.getInstance().isUseSSL();
            // only GET requests carry the parameters in the query string
            String queryParams = method == Method.GET ? params : "";
            // MOBILE requests are always signed as GET
            String signMethod = server == TargetServer.MOBILE ? "GET" : method.toString();
            // Placeholders are 1 server URL, 2 a connector value, 3 appKey, 4 path, 5 query, 6
            // auth data and 7 scheme; without a query the auth data follows the '?' directly.
            String data2Fmt = !queryParams.equals("") ? "%7$s://%1$s/%2$s/%3$s/%4$s?%5$s&%6$s" : "%7$s://%1$s/%2$s/%3$s/%4$s?%6$s";

            if(isSigned) {
                String sig;
                String sigData;
                String sigFormat;
                String appKey;

                appKey = this.appKey;
                long seconds = new Date().getTime() / 1000L;

                // Example: method GET, appKey k, path p and time 1000 sign "GET", newline, "/k/p",
                // newline, "ts=1000"; with query a=1 the last line is "a=1&ts=1000".
                sigFormat = queryParams.equals("") ? "%1$s\n/%2$s/%3$s\nts=%5$d" : "%1$s\n/%2$s/%3$s\n%4$s&ts=%5$d";
                sigData = String.format(Locale.US, sigFormat, signMethod, appKey, path, queryParams, seconds /*wants seconds*/);

                // doFinal resets the Mac so the same instance can sign the next request; the same
                // seconds value goes into both the signed text and ts.
                sig = Util.base64encode(this.mac.doFinal(sigData.getBytes()), true);
                authData = String.format(Locale.US, "ts=%1$d&sig=%2$s", seconds /*wants seconds*/, sig);

            } else {
                // the signature is reused within the same five minute window
                long tm = new Date().getTime() / 1000L;
                // Example: t=1000 gives 1000-100+150=1050; every t from 900 to 1199 yields 1050,
                // so ts is the midpoint of its window.
                tm -= (tm % 300);
                tm += 150;

                if (this.lastSignatureWindow == tm) {
                    authData = this.cachedSignature;
                } else {
                    String sig;

                    // The window signature covers only appKey and ts, not method, path or query.
                    String sigFormat2 = String.format(Locale.US, "%1$s:%2$d", this.appKey, tm);
                    sig = Util.base64encode(this.mac.doFinal(sigFormat2.getBytes()), true);

                    this.cachedSignature = String.format(Locale.US, "ts=%1$d&sig=%2$s", tm, sig);
                    this.lastSignatureWindow = tm;
                    authData = this.cachedSignature;
                }
            }

            String scheme = useSSL ? "https" : "http";

            data = String.format(data2Fmt, serverUrl, BaronWebConnector.access$1500(connector), this.appKey, path, queryParams, authData, scheme);

            fullPath = data;
        }

        connector.logger.log(0, "URL: " + fullPath);

        // GET and DELETE carry no body; POST, and PUT for any other method, get either a multipart
        // file entity or the params as a UTF-8 string body.
        if(method == Method.GET) {
            httpRequest = new HttpGet(fullPath);
        } else if(method == Method.DELETE) {
            httpRequest = new HttpDelete(fullPath);
        } else {
            if(method == Method.POST) {
                httpRequest = new HttpPost(fullPath);
            } else {
                httpRequest = new HttpPut(fullPath);
            }

            FileInputStream stream = request.getStream();

            // With a file stream, params become the JSON part and the entity supplies its own
            // multipart content type.
            if(null != stream) {
                ((HttpEntityEnclosingRequestBase)httpRequest).setEntity(new MultipartFileEntity(params, request.getContentType(), stream, request.getProgressListener()));
            } else {
                ((HttpEntityEnclosingRequestBase)httpRequest).setHeader("Content-Type", isObjectParams ? "application/json" : "text/plain");
                try {
                    ((HttpEntityEnclosingRequestBase)httpRequest).setEntity(new StringEntity(params, "UTF-8"));
                } catch(UnsupportedEncodingException ex) {
                    throw new IOException("Could not encode content", ex);
                }
            }
        }

        return httpRequest;
    }

    /**
     * Fetches a json formatted web request and parses it into the given type.
     *
     * @return the parsed object or null if the json cannot be parsed
     */
    public <T> T fetchJson2(/*in-out*/Request request, Class<T> type) throws IOException {
        // Only JSON syntax errors become null; exceptions from fetchBytes propagate, and the
        // request's status code is set as a side effect.
        T object;
        try {
            byte[] bytes = fetchBytes(request);
            // Decoded with the platform default charset.
            String json = new String(bytes);

            object = this.connector.gson.fromJson(json, type);
        }catch(JsonSyntaxException ex) {
            this.connector.logger.log(0, "Failed to parse json in fetchJson()");
            object = null;
        }
        return object;
    }

    /**
     * Fetches the request and returns the response body.
     */
    public byte[] fetchBytes(/*in-out*/Request req) throws IOException {
        HttpResponse response;
        byte[] result;

        // Building can throw before any network call, for example when the content cannot be
        // encoded.
        HttpUriRequest httpRequest = buildHttpRequest(req);

        httpRequest.setHeader("User-Agent", BaronWebConnector.access$2400(connector));

        response = this.httpClient.execute(httpRequest);

        HttpEntity entity = response.getEntity();
        StatusLine statusLine = response.getStatusLine();
        // A response without an entity is treated as an empty body.
        InputStream inputStream = null == entity ? new ByteArrayInputStream(new byte[0]) : entity.getContent();

        try {
            int contentLength = null == entity ? 0 : (int) entity.getContentLength();

            // Unknown length: the buffer grows by 16384 bytes whenever it is full. Example: a
            // 40000-byte body fills 16384, grows to 32768, grows to 49152, takes the last 7232
            // bytes and copies 40000 out at end of stream.
            if(-1 == contentLength) {
                byte[] data = new byte[16384];

                int remainingDataSize = data.length;
                int dataIndex = 0;
                int readCount = 0;
                do
                {
                    if(remainingDataSize > 0) {

                        readCount = inputStream.read(data, dataIndex, remainingDataSize);

                        if(-1 == readCount) {

                            result = new byte[dataIndex];
                            System.arraycopy(data, 0, result, 0, result.length);
                            break;
                        } else {

                            remainingDataSize -= readCount;
                            dataIndex += readCount;
                        }
                    } else {
                        byte[] newArray = new byte[data.length + 16384];
                        System.arraycopy(data, 0, newArray, 0, data.length);
                        remainingDataSize = 16384;
                        data = newArray;
                    }
                } while(true);
            } else if(contentLength > 0) {
                // Known length: the whole stream is copied; a size mismatch is only logged, and
                // the bytes actually read are returned.
                int length = contentLength;
                ByteArrayOutputStream tmpStream = new ByteArrayOutputStream();

                BaronWebConnector.copyStream(inputStream, tmpStream);

                result = tmpStream.toByteArray();

                if(result.length != length) {
                    connector.logger.log(1, String.format("Blob: %1$d  Content: %2$d", result.length, length));
                }
            } else {
                // no content
                result = new byte[0];
            }
        } finally {

            // The stream is closed whether reading succeeds or throws.
            BaronWebConnector.safeClose(inputStream);
        }

        // The status is recorded before any error check, so callers see it even when an exception
        // follows.
        req.setStatusCode(statusLine.getStatusCode());

        if(statusLine.getStatusCode() >= 400) {
            // At 400 or above, a request that does not fail on error codes gets its non-empty body
            // back; an empty body always throws.
            if(true == req.shouldFailOnErrorCode() || null == result || result.length == 0) {
                if(null != result && result.length != 0) {
                    String exceptionContents = new String(result);

                    try {
                        // A JSON body with a nonzero code and a message becomes a detailed
                        // exception; anything else, including unparsable text, ends in the
                        // status-line exception.
                        BaronWebConnector.WebApiExtendedResult extendedResult = connector.gson.fromJson(exceptionContents, BaronWebConnector.WebApiExtendedResult.class);

                        if (0 != extendedResult.code && null != extendedResult.message) {
                            throw new BaronWebConnector.RequestFailedException(extendedResult);
                        }

                        // fall through to default exception
                    } catch (JsonSyntaxException ex) {
                        // fall through to default exception
                    }
                }
                throw new BaronWebConnector.RequestFailedException(statusLine.toString());
            }
        }

        return result;
    }
}
