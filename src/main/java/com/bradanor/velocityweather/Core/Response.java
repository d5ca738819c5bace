/*
 * Wraps the HTTP response of a blocking request. close drains the entity quietly, ignoring I/O
 * errors, so that its connection is released.
 */
package com.bradanor.velocityweather.Core;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * The HTTP response of a synchronous request; close releases its connection.
 */
public class Response {
    private final HttpResponse httpResponse;

    Response(HttpResponse httpResponse) {
        this.httpResponse = httpResponse;
    }

    public void close() {
        EntityUtils.consumeQuietly(httpResponse.getEntity());
    }
}
