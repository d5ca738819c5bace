/*
 * Hands a parsed SunPosition to the owner's callback on the handler's thread. If the owner's
 * request is null or canceled by then, the callback gets null and a "The request was canceled"
 * Throwable instead.
 */
package com.bradanor.velocityweather.Core;

final class SunPositionDelivery implements Runnable {
    final SunPosition position;
    final SunPositionParser parser;

    SunPositionDelivery(SunPositionParser parser, SunPosition sunPosition) {
        this.parser = parser;
        this.position = sunPosition;
    }

    @Override
    public final void run() {
        if (this.parser.owner.request != null && !this.parser.owner.request.isCanceled()) {
            this.parser.owner.callback.onResponse(this.position, null);
        } else {
            this.parser.owner.callback.onResponse(null, new Throwable("The request was canceled"));
        }
    }
}
