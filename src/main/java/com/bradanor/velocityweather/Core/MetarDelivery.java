/*
 * Hands a parsed METAR Condition to the owner's callback on the handler's thread. If the owner's
 * request is null or canceled by then, the callback gets null and a "The request was canceled"
 * Throwable.
 */
package com.bradanor.velocityweather.Core;

final class MetarDelivery implements Runnable {
    final Condition condition;
    final MetarParser parser;

    MetarDelivery(MetarParser parser, Condition condition) {
        this.parser = parser;
        this.condition = condition;
    }

    @Override
    public final void run() {
        if (this.parser.owner.request != null && !this.parser.owner.request.isCanceled()) {
            this.parser.owner.callback.onResponse(this.condition, null);
        } else {
            this.parser.owner.callback.onResponse(null, new Throwable("The request was canceled"));
        }
    }
}
