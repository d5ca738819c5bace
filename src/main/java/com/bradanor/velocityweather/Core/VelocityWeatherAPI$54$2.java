package com.bradanor.velocityweather.Core;

import java.util.List;
import java.util.concurrent.CountDownLatch;

final class VelocityWeatherAPI$54$2 implements VelocityWeatherAPI$RequestTropicalHistoriesCallback {
    final VelocityWeatherAPI$54 owner;
    final VelocityWeatherAPI$RequestState data_;
    final CountDownLatch latch_;

    VelocityWeatherAPI$54$2(VelocityWeatherAPI$54 owner, VelocityWeatherAPI$RequestState data, CountDownLatch latch) {
        this.owner = owner;
        data_ = data;
        latch_ = latch;
    }

    @Override
    public final void onResponse(List<TropicalHistory> histories, Throwable error) {
        if (histories != null && error == null) {
            data_.histories.addAll(histories);
        }
        // This is assigned only on failure, so a later success does not replace an
        // earlier error in data_.error.
        if (error != null) {
            data_.error = error;
        }

        // This must run on every path, or the thread waiting on the latch never resumes.
        latch_.countDown();
    }
}
