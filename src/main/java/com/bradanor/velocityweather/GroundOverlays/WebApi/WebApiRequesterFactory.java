/*
 * Implements Util.Factory for one BaronWebConnector: create builds a new WebApiRequester, and
 * recycle passes that requester's HTTP client to a connector static method.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

import com.bradanor.velocityweather.GroundOverlays.WebApi.Util.Factory;

final class WebApiRequesterFactory implements Factory {
    final BaronWebConnector connector;
    private WebApiRequesterFactory(BaronWebConnector connector) {
        this.connector = connector;
    }

    WebApiRequesterFactory(BaronWebConnector connector, byte ignored) {
        this(connector);
    }

    @Override
    public Object create() {
        return new WebApiRequester(this.connector, (byte) 0);
    }

    @Override
    public void recycle(Object obj) {
        WebApiRequester requester = (WebApiRequester)obj;
        BaronWebConnector.access$1000(requester.httpClient);
    }
}
