/*
 * Delivers the parsed legends to the callback on the Handler's thread, always with a null error,
 * even if every legend was skipped.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

final class VelocityWeatherAPI$59$1$1 implements Runnable {
    final VelocityWeatherAPI$59$1 parent_;
    final List<Legend> items_;

    VelocityWeatherAPI$59$1$1(VelocityWeatherAPI$59$1 parent, List<Legend> items) {
        parent_ = parent;
        items_ = items;
    }

    @Override
    public final void run() {
        parent_.owner.callback.onResponse(items_, null);
    }
}
