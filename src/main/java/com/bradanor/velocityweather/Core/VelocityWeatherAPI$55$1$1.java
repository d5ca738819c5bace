/*
 * Delivers the parsed tropical histories on the Handler's thread if the request still exists and
 * was not canceled. Otherwise it passes a null list with a cancellation Throwable.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

final class VelocityWeatherAPI$55$1$1 implements Runnable {
    final VelocityWeatherAPI$55$1 parent_;
    final List<TropicalHistory> items_;

    VelocityWeatherAPI$55$1$1(VelocityWeatherAPI$55$1 parent, List<TropicalHistory> items) {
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
