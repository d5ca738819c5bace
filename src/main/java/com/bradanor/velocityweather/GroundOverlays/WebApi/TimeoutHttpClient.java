/*
 * Apache HttpClient whose parameters set 20000 ms connect and socket read timeouts, applied
 * through the DefaultHttpClient constructor.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

final class TimeoutHttpClient extends DefaultHttpClient {

    public TimeoutHttpClient() {
        // createParams is static because it runs before the superclass constructor has finished.
        super(createParams());
    }

    private static BasicHttpParams createParams() {
        // 20 second connection and socket timeouts
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        return httpParams;
    }
}
