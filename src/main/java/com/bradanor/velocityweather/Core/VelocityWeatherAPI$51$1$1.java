/*
 * Delivers the posted result list to the callback held by the owner's owner on the handler's
 * thread, or a cancellation error when that product is null or canceled.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

final class VelocityWeatherAPI$51$1$1 implements Runnable {


    @Override
    public final void run() {
        // Cancellation is checked at delivery, after background work ends, so a cancel made
        // meanwhile replaces the result.
        if(owner.owner_.product_ == null || owner.owner_.product_.isCanceled())
            owner.owner_.callback_.onResponse(null, new Throwable("The request was canceled"));
        else
            owner.owner_.callback_.onResponse(results, null);
    }
    final VelocityWeatherAPI$51$1 owner;
    final List results;

    VelocityWeatherAPI$51$1$1(VelocityWeatherAPI$51$1 owner, List list) {
        this.owner = owner;
        results = list;
    }
}
