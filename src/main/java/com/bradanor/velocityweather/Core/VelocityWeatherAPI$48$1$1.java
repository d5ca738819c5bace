/*
 * Gives the parsed storm vectors to the callback on the handler's thread, or a cancellation error
 * when the product is null or canceled.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

final class VelocityWeatherAPI$48$1$1 implements Runnable {


    @Override
    public final void run() {
        // Cancellation is tested only now, after the background parse has finished.
        if(owner.parent.product == null || owner.parent.product.isCanceled())
            owner.parent.callback.onResponse(null, new Throwable("The request was canceled"));
        else
            owner.parent.callback.onResponse(results, null);
    }
    final VelocityWeatherAPI$48$1 owner;
    final List results;

    VelocityWeatherAPI$48$1$1(VelocityWeatherAPI$48$1 owner, List list) {
        this.owner = owner;
        results = list;
    }
}
