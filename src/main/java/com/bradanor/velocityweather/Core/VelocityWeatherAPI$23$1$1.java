/*
 * Runs on the handler's thread and delivers the parsed sun events to the callback. If the product
 * is null or already canceled, it delivers null with a canceled error instead.
 */
package com.bradanor.velocityweather.Core;

final class VelocityWeatherAPI$23$1$1 implements Runnable {
    final VelocityWeatherAPI$23$1 owner;

    final SunEvents events;

    VelocityWeatherAPI$23$1$1(final VelocityWeatherAPI$23$1 vv, final SunEvents e) {
        this.owner = vv;
        this.events = e;
    }

    public final void run() {
        if (this.owner.owner.product != null && !this.owner.owner.product.isCanceled()) {
            this.owner.owner.callback.onResponse(this.events, null);
        } else {
            this.owner.owner.callback.onResponse(null, new Throwable("The request was canceled"));
        }
    }
}
