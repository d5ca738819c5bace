/*
 * Performs one HTTP call off the main thread for NotificationsManager: the constructor fixes
 * method, URL and parameters, doInBackground runs sendRequest, and onPostExecute hands the
 * resulting string to handleResult, which subclasses override to consume it. The parameter map is
 * sent as a JSON body. The result is the response body on status 200, a small JSON object carrying
 * the error code for the invalid-access-key error, or null on any other failure.
 */
package com.sybemex.bsalerts.bsalerts;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an HTTP request with an optional JSON body for {@link NotificationsManager}
 * and returns the response body.
 */
class ServiceRequestTask extends AsyncTask<Object, Void, String> {

  private String method;
  private String url;
  private HashMap<String, Object> params;
  final NotificationsManager manager;

  public ServiceRequestTask(NotificationsManager manager, String method, String url, HashMap params) {
    this.manager = manager;
    this.params = params;
    this.method = method;
    this.url = url;
  }

  @Override
  protected String doInBackground(Object[] objects) {
    return sendRequest();
  }

  private String sendRequest() {
    // http and https through the platform's socket factories, as the web API client sets them up
    SchemeRegistry schemes = new SchemeRegistry();
    // A new client and single-connection manager are built for every request, so no connection is
    // shared between tasks.
    schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    HttpParams httpParams = new BasicHttpParams();
    HttpClient client = new DefaultHttpClient(new SingleClientConnManager(httpParams, schemes), httpParams);
    Log.d("BSAlerts", this.method + ": " + url);
    // Parameters are logged only when the map has entries.
    if (this.params != null && this.params.size() != 0) Log.d("BSAlerts", params.toString());
    HttpRequestBase request = null;
    StatusLine statusLine = null;
    HttpResponse response;
    try {
      // Method matching is exact and case-sensitive; any other string, such as "post", sends a
      // GET.
      if (this.method.equals("POST")) request = new HttpPost(this.url);
      else if (this.method.equals("PUT")) request = new HttpPut(this.url);
      else if (this.method.equals("DELETE")) request = new HttpDelete(this.url);
      else request = new HttpGet(this.url);

      // Set payload if one exists
      if (this.params != null) {
        // A non-null map is sent even when empty, as "{}"; only POST and PUT requests accept an
        // entity, so params should be null for GET and DELETE.
        JSONObject jsonBody = new JSONObject(this.params);
        String entity = JsonConversion.jsonObjectToString(jsonBody);
        StringEntity payload = new StringEntity(entity, "UTF8");
        ((HttpEntityEnclosingRequestBase) request).setEntity(payload);
        request.setHeader("Content-type", "application/json");
      }

      // Execute the request against the api.
      response = client.execute(request);
      statusLine = response.getStatusLine();
      HttpEntity result = response.getEntity();

      int statusCode = statusLine.getStatusCode();
      if (statusCode == 200) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A missing entity leaves the buffer empty, which becomes "{}" below, so callers can parse
        // any successful result as JSON.
        if (result != null) result.writeTo(out);
        // Decodes the bytes with the platform default charset.
        String tempString = out.toString();
        out.close();

        if (tempString == null || tempString.length() == 0) {
          tempString = "{}";
        }

        Log.d("BSAlerts", "Status " + statusCode + ": " + tempString);
        return tempString;
      } else {
        // The error response may be a JSON object carrying an error code
        ByteArrayOutputStream errOut = new ByteArrayOutputStream();
        if (result != null) result.writeTo(errOut);
        String tempString = errOut.toString();
        errOut.close();

        // An empty error body ends in an IOException with the reason phrase, which the catch below
        // turns into a null result.
        if (tempString == null || tempString.length() == 0) {
          throw new IOException(statusLine.getReasonPhrase());
        }

        JSONObject json = null;
        try {
          // A body that is not JSON leaves json null and falls through to the same IOException.
          json = new JSONObject(tempString);
        } catch (JSONException e) {
          e.printStackTrace();
        }

        if (json != null) {
          // -1 stands for a missing or non-numeric error_code and fails the check below.
          long errorCode = -1;
          try {
            errorCode = json.getLong("error_code");
          } catch (JSONException e) {
            e.printStackTrace();
          }

          // Only the invalid-access-key code becomes a result: a non-200 body carrying that code
          // plus other fields comes back reduced to {"error_code":code}; every other code is
          // discarded.
          if (errorCode > 0) {
            if (errorCode == NotificationsManager.kINVALID_ACCESS_KEY_ERROR_CODE) {
              return "{\"error_code\":" + errorCode + "}";
            }
          }
        }

        throw new IOException(statusLine.getReasonPhrase());
      }
    } catch (ClientProtocolException e) {
    } catch (IOException e) {
    }

    // Reached after any protocol or I/O failure, including each IOException thrown above, so
    // callers get null.
    return null;
  }

  @Override
  protected void onPostExecute(String result) {
    handleResult(result);
  }

  /**
   * By default this does nothing beyond AsyncTask's own onPostExecute; overrides receive the
   * result on the main thread.
   */
  protected void handleResult(String result) {
    super.onPostExecute(result);
  }
}
