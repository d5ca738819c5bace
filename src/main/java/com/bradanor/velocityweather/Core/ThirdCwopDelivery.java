/*
 * Hands a parsed CWOP Condition to the owner's callback on the handler's thread. If the owner's
 * request is null or canceled by then, the callback gets null and a "The request was canceled"
 * Throwable instead.
 */
package com.bradanor.velocityweather.Core;

final class ThirdCwopDelivery implements Runnable {
    final Condition condition;
    final ThirdCwopParser parser;

    ThirdCwopDelivery(ThirdCwopParser parser, Condition condition) {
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
