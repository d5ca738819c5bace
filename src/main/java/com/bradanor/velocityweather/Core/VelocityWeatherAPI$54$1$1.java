/*
 * Hands the merged hurricanes to the caller on the Handler's thread, with whatever error the
 * request state recorded, so a partial list can arrive alongside a non-null error.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

final class VelocityWeatherAPI$54$1$1 implements Runnable {
    final VelocityWeatherAPI$54$1 parent_;
    final List<TropicalHurricane> hurricanes_;

    VelocityWeatherAPI$54$1$1(VelocityWeatherAPI$54$1 parent, List<TropicalHurricane> hurricanes) {
        parent_ = parent;
        hurricanes_ = hurricanes;
    }

    @Override
    public final void run() {
        parent_.owner.callback.onResponse(hurricanes_, parent_.data_.error);
    }
}
