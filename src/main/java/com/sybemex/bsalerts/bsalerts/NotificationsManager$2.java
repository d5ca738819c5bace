/*
 * Background task that fetches a URL with an HTTP GET and reads the JSON reply into a place name,
 * a state and a postal code. doInBackground runs fetchResponse off the main thread and returns the
 * body or null. onPostExecute then walks results[i].address_components, and the first result that
 * yields both a place name and a state is passed to locationHandler. A missing body, unparseable
 * JSON, a missing results array or a null result entry ends in failureHandler instead, when one is
 * set.
 */
package com.sybemex.bsalerts.bsalerts;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NotificationsManager$2 extends AsyncTask
{

    final NotificationsManager manager;
    final String url;
    /**
     * May be null; every failure path checks it before calling.
     */
    final CompletionHandler failureHandler;
    final LocationMetadataCompletionHandler locationHandler;

    NotificationsManager$2(NotificationsManager notificationsmanager, String s, CompletionHandler completionhandler, LocationMetadataCompletionHandler locationmetadatacompletionhandler)
    {
        super();
        manager = notificationsmanager;
        url = s;
        failureHandler = completionhandler;
        locationHandler = locationmetadatacompletionhandler;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return fetchResponse();
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        String s = (String)obj;
        super.onPostExecute(s);
        // An empty body is treated the same as a failed fetch.
        if(s != null && s.length() != 0)
        {
            JSONObject jsonobject = null;
            try
            {
                jsonobject = new JSONObject(s);
            }
            catch(JSONException jsonexception)
            {
                jsonexception.printStackTrace();
            }
            if(jsonobject != null)
            {
                JSONArray jsonarray = null;
                try
                {
                    jsonarray = jsonobject.getJSONArray("results");
                }
                catch(JSONException jsonexception2)
                {
                    jsonexception2.printStackTrace();
                }
                if(jsonarray != null)
                {
                    // Results are tried in order. A result without address_components is skipped,
                    // but a null entry aborts the whole lookup with failure.
                    for(int i = 0; i < jsonarray.length(); i++)
                    {
                        JSONObject jsonobject1 = null;
                        try
                        {
                            jsonobject1 = jsonarray.getJSONObject(i);
                        }
                        catch(JSONException jsonexception3)
                        {
                            jsonexception3.printStackTrace();
                        }
                        if(jsonobject1 == null)
                        {
                            if(failureHandler != null)
                                failureHandler.handle();
                            return;
                        }
                        JSONArray jsonarray1 = null;
                        try
                        {
                            jsonarray1 = jsonobject1.getJSONArray("address_components");
                        }
                        catch(JSONException jsonexception4)
                        {
                            jsonexception4.printStackTrace();
                        }
                        if(jsonarray1 != null)
                        {
                            // Per result, s1 holds the postal code, s2 the neighborhood, s3 the
                            // first-level administrative area and s4 the locality. They are reset
                            // for every result, and a later component of the same kind overwrites
                            // an earlier one.
                            String s1 = null;
                            String s2 = null;
                            String s3 = null;
                            String s4 = null;
                            int j = 0;
                            while(j < jsonarray1.length()) 
                            {
                                JSONObject jsonobject2 = null;
                                try
                                {
                                    jsonobject2 = jsonarray1.getJSONObject(j);
                                }
                                catch(JSONException jsonexception5)
                                {
                                    jsonexception5.printStackTrace();
                                }
                                if(jsonobject2 != null)
                                {
                                    String s5 = null;
                                    String s6 = null;
                                    try
                                    {
                                        // types is read as a string and matched by substring. The
                                        // else-if order therefore decides a component that lists
                                        // several kinds, and a type such as sublocality also
                                        // matches locality.
                                        s5 = jsonobject2.getString("types");
                                        s6 = jsonobject2.getString("long_name");
                                    }
                                    catch(JSONException jsonexception6)
                                    {
                                        jsonexception6.printStackTrace();
                                    }
                                    // A component missing either field is skipped.
                                    if(s5 != null && s6 != null)
                                    {
                                        if(s5.contains("administrative_area_level_1"))
                                            s3 = s6;
                                        else
                                        if(s5.contains("locality"))
                                            s4 = s6;
                                        else
                                        if(s5.contains("postal_code"))
                                            s1 = s6;
                                        else
                                        if(s5.contains("neighborhood"))
                                            s2 = s6;
                                    }
                                }
                                j++;
                            }
                            // Locality wins over neighborhood for the place name: neighborhood
                            // Downtown plus locality Springfield gives Springfield, while a
                            // neighborhood alone still counts.
                            if(s4 != null)
                                s2 = s4;
                            // Example: locality Springfield and administrative_area_level_1
                            // Illinois with no postal_code call handle(Springfield, Illinois,
                            // null); without a state, the next result is tried.
                            if(s2 != null && s3 != null)
                            {
                                locationHandler.handle(s2, s3, s1);
                                return;
                            }
                        }
                    }

                    // Reached when no result yielded both a place name and a state, including when
                    // the results array is empty.
                    if(failureHandler != null)
                        failureHandler.handle();
                    return;
                }
                if(failureHandler != null)
                    failureHandler.handle();
                return;
            }
            if(failureHandler != null)
                failureHandler.handle();
            return;
        }
        if(failureHandler != null)
            failureHandler.handle();
    }

    /**
     * Returns the response body only for status 200. Any other status closes the entity stream and
     * throws an IOException, which the catch below swallows, so callers see null for both HTTP
     * errors and network failures.
     */
    private String fetchResponse()
    {
        String result;
        HttpClient httpClient;

        httpClient = new DefaultHttpClient();
        result = null;

        try {
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = httpClient.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == HttpStatus.SC_OK)
            {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                response.getEntity().writeTo(outputStream);
                // Decodes the bytes with the platform default charset.
                result = outputStream.toString(); //this is the response
                outputStream.close();
            }
            else
            {
                response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }
        }
        catch (ClientProtocolException e)
        {
        }
        catch (IOException e)
        {
        }

        return result;
    }
}
