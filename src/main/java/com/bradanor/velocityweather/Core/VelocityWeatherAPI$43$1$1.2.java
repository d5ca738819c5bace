/*
 * Delivers the parsed storm vectors to the caller's callback on the handler's thread, or reports
 * cancellation when the product is null or canceled.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

final class VelocityWeatherAPI$43$1$1 implements Runnable {


    @Override
    public final void run() {
        // Cancellation is checked here, after parsing ends, so a cancel made during the background
        // parse still suppresses the result.
        if (parent.parent.product == null || parent.parent.product.isCanceled())
            parent.parent.callback.onResponse(null, new Throwable("The request was canceled"));
        else
            parent.parent.callback.onResponse(result, null);
    }
    final VelocityWeatherAPI$43$1 parent;
    final List result;

    VelocityWeatherAPI$43$1$1(VelocityWeatherAPI$43$1 parent, List list) {
        this.parent = parent;
        result = list;
    }
}
