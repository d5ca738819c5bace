/*
 * Collects the tropical cone answer for the combined hurricane fetch. It copies cones into the
 * shared request state only on success, then counts down the latch on which the fetching thread is
 * waiting.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;
import java.util.concurrent.CountDownLatch;

final class VelocityWeatherAPI$54$3 implements VelocityWeatherAPI$RequestTropicalConesCallback {
    final VelocityWeatherAPI$54 owner;
    final VelocityWeatherAPI$RequestState data_;
    final CountDownLatch latch_;

    VelocityWeatherAPI$54$3(VelocityWeatherAPI$54 owner, VelocityWeatherAPI$RequestState data, CountDownLatch latch) {
        this.owner = owner;
        data_ = data;
        latch_ = latch;
    }

    @Override
    public final void onResponse(List<TropicalCone> cones, Throwable error) {
        if (cones != null && error == null) {
            data_.cones.addAll(cones);
        }
        // Set only on failure, so a callback that succeeds later does not clear an earlier error.
        if (error != null) {
            data_.error = error;
        }

        // The countdown runs on both success and failure, so a failed cone request still releases
        // the waiting fetch instead of blocking it.
        latch_.countDown();
    }
}
