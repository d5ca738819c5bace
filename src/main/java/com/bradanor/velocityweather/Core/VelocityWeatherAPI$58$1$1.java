/*
 * Posts the parsed station list to the caller on the Handler's thread with a null error. Unlike
 * the batch requests, no cancellation state is consulted.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

final class VelocityWeatherAPI$58$1$1 implements Runnable {
    final VelocityWeatherAPI$58$1 parent_;
    final List stations_;

    VelocityWeatherAPI$58$1$1(VelocityWeatherAPI$58$1 parent, List stations) {
        parent_ = parent;
        stations_ = stations;
    }

    @Override
    public final void run() {
        parent_.owner.callback_.onResponse(stations_, null);
    }
}
