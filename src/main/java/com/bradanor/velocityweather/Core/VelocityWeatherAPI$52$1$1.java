/*
 * Runs on the Handler's thread and delivers the parsed hurricane hunter items only when the
 * request object exists and is not canceled. Otherwise the items are discarded and a cancellation
 * Throwable is reported instead.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

final class VelocityWeatherAPI$52$1$1 implements Runnable {
    final VelocityWeatherAPI$52$1 parent_;
    final List items_;

    VelocityWeatherAPI$52$1$1(VelocityWeatherAPI$52$1 parent, List items) {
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
