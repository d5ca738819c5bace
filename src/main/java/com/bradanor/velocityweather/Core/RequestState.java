/*
 * Carries one request's inputs and its outcome, each field set on its own. The values start as an
 * empty insertion-ordered map, so reading them before an answer gives no entries rather than null.
 */
package com.bradanor.velocityweather.Core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What one request asked for and what it got: the endpoint and parameters, then either the JSON
 * values of the answer or the error.
 */
public class RequestState {
    private String productEndpoint;
    private RequestParams requestParams;
    private Map<String, Object> values = new LinkedHashMap<>();
    private Throwable error;

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public void setValues(Map<String, Object> values) {
        // Stores the map it is given rather than a copy, so later changes the caller makes to that
        // map show here.
        this.values = values;
    }

    public void setProductEndpoint(String productEndpoint) {
        this.productEndpoint = productEndpoint;
    }

    public void setRequestParams(RequestParams requestParams) {
        this.requestParams = requestParams;
    }
}
