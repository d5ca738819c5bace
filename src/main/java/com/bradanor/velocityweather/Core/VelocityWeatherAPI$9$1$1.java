/*
 * Runs on the Handler's thread and delivers the parsed marine forecasts to the caller's callback,
 * or a cancellation Throwable instead.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

final class VelocityWeatherAPI$9$1$1 implements Runnable {
    final VelocityWeatherAPI$9$1 parseTask;
    final List items;

    VelocityWeatherAPI$9$1$1(VelocityWeatherAPI$9$1 parseTask, List list) {
        this.parseTask = parseTask;
        this.items = list;
    }

    @Override
    public final void run() {
        // The cancel check happens here, after parsing, so a late cancel still discards the
        // finished list.
        if (this.parseTask.batchCallback.product == null || this.parseTask.batchCallback.product.isCanceled()) {
            this.parseTask.batchCallback.callback.onResponse(null, new Throwable("The request was canceled"));
        } else {
            this.parseTask.batchCallback.callback.onResponse(this.items, null);
        }
    }
}
