/*
 * Delivers the parsed spaghetti plots on the Handler's thread. The cancellation state is read at
 * delivery time, so a cancel that lands while parsing still runs turns the result into a
 * "canceled" error.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

final class VelocityWeatherAPI$53$1$1 implements Runnable {
    final VelocityWeatherAPI$53$1 parent_;
    final List items_;

    VelocityWeatherAPI$53$1$1(VelocityWeatherAPI$53$1 parent, List items) {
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
