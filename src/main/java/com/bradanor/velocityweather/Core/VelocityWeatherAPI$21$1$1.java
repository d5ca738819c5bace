/*
 * Runs on the handler's thread and delivers the merged lightning strike list to the callback. If
 * the product is null or already canceled, it delivers null with a canceled error instead.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

final class VelocityWeatherAPI$21$1$1 implements Runnable {
    final VelocityWeatherAPI$21$1 owner;

    final List list;

    VelocityWeatherAPI$21$1$1(final VelocityWeatherAPI$21$1 vv, final List l) {
        this.owner = vv;
        this.list = l;
    }

    public void run() {
        if (this.owner.owner.product != null && !this.owner.owner.product.isCanceled()) {
            this.owner.owner.callback.onResponse(this.list, null);
        } else {
            this.owner.owner.callback.onResponse(null, new Throwable("The request was canceled"));
        }
    }
}
