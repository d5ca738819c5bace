/*
 * Builds, signs and executes HTTP requests for the web API, and turns their responses into bytes
 * or Gson-parsed objects. ensureAuth must return true before any non-keystore request, because it
 * loads the app key and the HMAC-SHA1 Mac that buildHttpRequest signs with. fetchBytes builds the
 * request, sends it through the connector's HttpClient, unzips gzip bodies and maps error statuses
 * to RequestFailedException. fetchJson parses that body, and createSharedKey uses it to obtain new
 * credentials from the keystore. The cached time-bucket signature and the Mac are per-instance
 * state and are not guarded by any lock.
 */
package com.bradanor.webapi;

import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;

import org.apache.http.Header;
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

final class WebApiRequester
{
  final BaronWebConnector connector;
  private final HttpClient httpClient;
  /**
   * Cached "ts=...&sig=..." query for the time bucket in lastSignatureTime; reused until the
   * bucket changes.
   */
  private String lastSignature;
  private long lastSignatureTime;
  private Mac mac;

  private String appKey;

  WebApiRequester(BaronWebConnector connector)
  {
    this.connector = connector;

    this.mac = null;
    this.lastSignature = "";
    this.appKey = null;
    this.lastSignatureTime = 0L;
    this.httpClient = connector.httpClient;
  }

  /**
   * Loads credentials once per requester: the first call takes connector.lock, loads
   * connector.auth from authStore if the connector has none yet, and copies its appKey and a new
   * Mac. It returns false, leaving appKey null, when the store has no auth, so later calls try
   * again.
   */
  public final boolean ensureAuth()
  {
    if (this.appKey == null)
      synchronized (this.connector.lock)
      {
        if (this.connector.auth == null)
        {
          this.connector.auth = this.connector.authStore.getAuth();
          if (this.connector.auth == null)
            return false;
        }
        this.appKey = this.connector.auth.appKey;
        this.mac = BaronWebConnector.createHmacSha1(this.connector.auth.sharedSecret);
      }
    return true;
  }

  /**
   * Posts the open secret to the keystore "sharedkey" endpoint and returns new credentials only
   * when the reply has a key and a secret and is enabled. A missing or unparsable reply gives
   * null; an IOException is logged and also gives null.
   */
  public final BaronWebConnector.Auth createSharedKey()
  {
    BaronTextProducts.SharedKeyParams params = new BaronTextProducts.SharedKeyParams(BaronWebConnector.getOpenSecret(this.connector));
    try
    {
      BaronWebConnector.Request request = new BaronWebConnector.Request("sharedkey");
      request.setParams(params);
      request.setServer(BaronWebConnector.TargetServer.KEYSTORE);
      request.setMethod(BaronWebConnector.Method.POST);
      BaronTextProducts.SharedKey sharedKey = fetchJson(request, BaronTextProducts.SharedKey.class);
      if ((sharedKey != null) && (sharedKey.key != null) && (sharedKey.secret != null) && (sharedKey.enabled))
      {
        return new BaronWebConnector.Auth(sharedKey.key, sharedKey.secret);
      }
    }
    catch (IOException e)
    {
      this.connector.logger.log(BaronWebConnector.ERR, String.format("Cannot create shared key: %1$s", e.getMessage()));
    }
    return null;
  }

  private HttpUriRequest buildHttpRequest(BaronWebConnector.Request request)
    throws IOException
  {
    BaronWebConnector.TargetServer server = request.getServer();
    BaronWebConnector.Method method = request.getMethod();
    String path = request.path;
    // Body priority: a parameter string is used as is, otherwise a parameter object is serialized
    // to JSON and marked as JSON, otherwise the body is empty.
    String body = request.getParamStr();
    boolean isJson = false;
    if (body == null)
    {
      Object paramObj = request.getParamObj();
      if (paramObj != null)
      {
        isJson = true;
        body = this.connector.gson.toJson(paramObj);
        this.connector.logger.log(BaronWebConnector.DEBUG, body);
      }
      else
      {
        body = "";
      }
    }
    String url;
    // Keystore URLs are always https, take the app key from the connector rather than this.appKey,
    // and carry no signature.
    if (server == BaronWebConnector.TargetServer.KEYSTORE)
    {
      url = String.format("https://%1$s/%2$s/%3$s/%4$s", BaronWebConnector.getKeystoreHost(this.connector), BaronWebConnector.getApiVersion(this.connector), BaronWebConnector.getAppKey(this.connector), path);
    }
    else
    {
      String host;
      if (server == BaronWebConnector.TargetServer.ALERTS)
        host = BaronWebConnector.getAlertsHost(this.connector);
      else if (server == BaronWebConnector.TargetServer.MOBILE)
        host = BaronWebConnector.getMobileHost(this.connector);
      else if (server == BaronWebConnector.TargetServer.UGC)
        host = BaronWebConnector.getUgcHost(this.connector);
      else if (server == BaronWebConnector.TargetServer.MAPS)
        host = this.connector.apiDetails.mapsHost;
      else
        host = BaronWebConnector.getMainHost(this.connector);
      // MOBILE and UGC sign each request; every other server, and MOBILE notice registration, use
      // the shared time-bucket signature.
      boolean signEachRequest = (server == BaronWebConnector.TargetServer.MOBILE) || (server == BaronWebConnector.TargetServer.UGC);
      if ((server == BaronWebConnector.TargetServer.MOBILE) && (path.contains("notices/register")))
        signEachRequest = false;
      boolean useHttps = server == BaronWebConnector.TargetServer.MOBILE;
      // MOBILE signs as "GET" whatever the real method is, so the server must check it the same
      // way.
      boolean signAsGet = server == BaronWebConnector.TargetServer.MOBILE;
      // Only GET requests carry their parameters in the query string
      String query;
      if (method == BaronWebConnector.Method.GET)
        query = body;
      else
        query = "";
      String signedMethod;
      if (signAsGet)
        signedMethod = "GET";
      else
        signedMethod = method.toString();
      String urlFormat;
      if (query == "")
        urlFormat = "%7$s://%1$s/%2$s/%3$s/%4$s?%6$s";
      else
        urlFormat = "%7$s://%1$s/%2$s/%3$s/%4$s?%5$s&%6$s";
      String authQuery;
      if (signEachRequest)
      {
        // Per-request signature over method, path and query
        long timestamp = new Date().getTime() / 1000L;
        String signatureFormat;
        if (query == "")
          signatureFormat = "%1$s\n/%2$s/%3$s\nts=%5$d";
        else
          signatureFormat = "%1$s\n/%2$s/%3$s\n%4$s&ts=%5$d";
        // For example, a GET with query "a=1" signs "GET\n/KEY/path\na=1&ts=T", and the same
        // timestamp T goes into the URL.
        String stringToSign = String.format(Locale.US, signatureFormat, signedMethod, this.appKey, path, query, timestamp);
        String signature = Util.base64encode(this.mac.doFinal(stringToSign.getBytes()), true);
        authQuery = String.format(Locale.US, "ts=%1$d&sig=%2$s", timestamp, signature);
      }
      else
      {
        // Signature over the app key and a 5-minute time bucket, reused while the bucket is unchanged
        long now = new Date().getTime() / 1000L;
        // Rounds down to a 300-second boundary and adds 150, so every second in one bucket gives
        // the same value: now=1000 gives 900+150=1050, and now=1199 also gives 1050.
        long bucketTime = now - now % 300L + 150L;
        if (bucketTime == this.lastSignatureTime)
        {
          authQuery = this.lastSignature;
        }
        else
        {
          String stringToSign = String.format(Locale.US, "%1$s:%2$d", this.appKey, bucketTime);
          String signature = Util.base64encode(this.mac.doFinal(stringToSign.getBytes()), true);
          this.lastSignature = String.format(Locale.US, "ts=%1$d&sig=%2$s", bucketTime, signature);
          this.lastSignatureTime = bucketTime;
          authQuery = this.lastSignature;
        }
      }
      String scheme;
      if (useHttps)
        scheme = "https";
      else
        scheme = "http";
      url = String.format(urlFormat, host, BaronWebConnector.getApiVersion(this.connector), this.appKey, path, query, authQuery, scheme);
    }
    this.connector.logger.log(BaronWebConnector.DEBUG, "URL: " + url);
    HttpUriRequest httpRequest;
    // GET and DELETE get no entity; for GET the parameters already travel in the query string.
    if (method == BaronWebConnector.Method.GET)
    {
      httpRequest = new HttpGet(url);
    }
    else if (method == BaronWebConnector.Method.DELETE)
    {
      httpRequest = new HttpDelete(url);
    }
    else
    {
      if (method == BaronWebConnector.Method.POST)
        httpRequest = new HttpPost(url);
      else
        httpRequest = new HttpPut(url);
      // With a file stream, the body text becomes the JSON part of a multipart entity, and the
      // entity sets its own multipart Content-Type.
      FileInputStream fileStream = request.getStream();
      if (fileStream != null)
      {
        HttpEntity multipartEntity = new MultipartFileEntity(body, request.getContentType(), fileStream, request.getProgressListener());
        ((HttpEntityEnclosingRequestBase)httpRequest).setEntity(multipartEntity);
      }
      else
      {
        String contentType;
        if (isJson)
          contentType = "application/json";
        else
          contentType = "text/plain";
        ((HttpEntityEnclosingRequestBase)httpRequest).setHeader("Content-Type", contentType);
        try
        {
          // StringEntity here uses its default charset.
          StringEntity stringEntity = new StringEntity(body);
          ((HttpEntityEnclosingRequestBase)httpRequest).setEntity(stringEntity);
        }
        catch (UnsupportedEncodingException e)
        {
          throw new IOException("Could not encode content", e);
        }
      }
    }
    return httpRequest;
  }

  public final <T> T fetchJson(BaronWebConnector.Request request, Class<T> clsOfT)
    throws IOException
  {
    T result;
    try
    {
      // The bytes are decoded with the platform default charset before parsing.
      byte[] bytes = fetchBytes(request);
      String json = new String(bytes);
      result = this.connector.gson.fromJson(json, clsOfT);
    }
    catch (JsonSyntaxException e)
    {
      this.connector.logger.log(BaronWebConnector.DEBUG, "Failed to parse json in fetchJson()");
      result = null;
    }
    return result;
  }

  /**
   * Returns the raw response body. A status of 400 or more throws when the request asks to fail on
   * error codes or the body is empty; otherwise the error body is returned and the caller reads
   * the status from the request.
   */
  public final byte[] fetchBytes(BaronWebConnector.Request request)
    throws IOException
  {
    HttpUriRequest httpRequest = buildHttpRequest(request);
    httpRequest.setHeader("User-Agent", BaronWebConnector.getUserAgent(this.connector));
    // gzip is requested only for URLs containing "reports" or "meta", but decompression below
    // depends only on the response's Content-Encoding.
    if ((httpRequest.getURI().toString().contains("reports")) || (httpRequest.getURI().toString().contains("meta")))
      httpRequest.setHeader("Accept-Encoding", "gzip");
    HttpResponse response = this.httpClient.execute(httpRequest);
    Header contentEncoding = response.getFirstHeader("Content-Encoding");
    boolean gzipped;
    if ((contentEncoding != null) && (contentEncoding.getValue().equalsIgnoreCase("gzip")))
      gzipped = true;
    else
      gzipped = false;
    HttpEntity entity = response.getEntity();
    StatusLine statusLine = response.getStatusLine();
    byte[] body;
    InputStream content;
    if (entity == null)
      content = new ByteArrayInputStream(new byte[0]);
    else if (gzipped)
      content = new GZIPInputStream(entity.getContent());
    else
      content = entity.getContent();
    try
    {
      // A length of -1 means unknown and is still read fully; only an exact 0 skips reading.
      int contentLength = entity == null ? 0 : (int)entity.getContentLength();
      if (contentLength != 0)
      {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BaronWebConnector.copyStream(content, out);
        body = out.toByteArray();
        // Lengths can differ legitimately, for example a gzip body announced as 500 bytes that
        // inflates to 2000 logs "Blob: 2000  Content: 500".
        if ((contentLength > 0) && (body.length != contentLength))
          this.connector.logger.log(BaronWebConnector.INFO, String.format("Blob: %1$d  Content: %2$d", body.length, contentLength));
      }
      else
      {
        body = new byte[0];
      }
    }
    finally
    {
      BaronWebConnector.safeClose(content);
    }
    // The status is stored before the error check, so it is available on the request even when an
    // exception follows.
    request.setStatusCode(statusLine.getStatusCode());
    if ((statusLine.getStatusCode() >= 400) && ((request.shouldFailOnErrorCode()) || (body == null) || (body.length == 0)))
    {
      if ((body != null) && (body.length != 0))
      {
        String json = new String(body);
        try
        {
          BaronWebConnector.WebApiExtendedResult result = this.connector.gson.fromJson(json, BaronWebConnector.WebApiExtendedResult.class);
          // Only an error body with a non-zero code and a message becomes an extended failure;
          // other bodies fall through to the status-line exception.
          if ((result.code != 0) && (result.message != null))
          {
            BaronWebConnector.RequestFailedException failure = new BaronWebConnector.RequestFailedException(result);
            String[] urlSegments = httpRequest.getURI().toString().split("/");
            // The access key is the path segment right after the API version
            String accessKey = null;
            int i = 0;
            while (i < urlSegments.length)
            {
              if (((urlSegments[i].equals("v2")) || (urlSegments[i].equals("v1"))) && (i + 1 < urlSegments.length))
              {
                accessKey = urlSegments[(i + 1)];
                break;
              }
              i++;
            }
            failure.setAccessKey(accessKey);
            throw failure;
          }
        }
        catch (JsonSyntaxException e)
        {
        }
      }

      throw new BaronWebConnector.RequestFailedException(statusLine.toString());
    }
    return body;
  }

}
