/*
 * Delivers the collected aircraft reports on the Handler's thread, but only when the request
 * object is non-null and not canceled. Otherwise it reports a cancellation Throwable with a null
 * list.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

final class VelocityWeatherAPI$56$1$1 implements Runnable {
    final VelocityWeatherAPI$56$1 parent_;
    final List<AircraftReport> items_;

    VelocityWeatherAPI$56$1$1(VelocityWeatherAPI$56$1 parent, List<AircraftReport> items) {
        parent_ = parent;
        items_ = items;
    }

    @Override
    public final void run() {
        if (parent_.owner_.product_ != null && !parent_.owner_.product_.isCanceled()) {
            parent_.owner_.callback_.onResponse(items_, null);
        } else {
            parent_.owner_.callback_.onResponse(null, new Throwable("The request was canceled"));
        }
    }
}
