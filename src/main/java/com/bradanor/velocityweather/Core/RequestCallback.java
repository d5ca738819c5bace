/*
 * Declares the listener through which a finished request reports its whole RequestState, values or
 * error alike.
 */
package com.bradanor.velocityweather.Core;

/**
 * Callbacks of requests that hand back their whole {@link RequestState}.
 */
public class RequestCallback {

    /**
     * Called on the main thread with the state's values, or with its error set.
     */
    public interface ErrorListener {
        void onResponse(RequestState requestState);
    }
}
