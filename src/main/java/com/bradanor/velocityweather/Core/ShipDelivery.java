/*
 * Hands a single parsed Ship to the owner's callback on the handler's thread. If the owner's
 * request is null or canceled by then, the callback gets null and a "The request was canceled"
 * Throwable.
 */
package com.bradanor.velocityweather.Core;

final class ShipDelivery implements Runnable {
    final Ship ship;
    final ShipParser parser;

    ShipDelivery(ShipParser parser, Ship ship) {
        this.parser = parser;
        this.ship = ship;
    }

    @Override
    public final void run() {
        if (this.parser.owner.request != null && !this.parser.owner.request.isCanceled()) {
            this.parser.owner.callback.onResponse(this.ship, null);
        } else {
            this.parser.owner.callback.onResponse(null, new Throwable("The request was canceled"));
        }
    }
}
