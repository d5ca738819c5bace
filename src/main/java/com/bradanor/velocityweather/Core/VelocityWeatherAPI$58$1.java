/*
 * Runs parseStations on a worker thread over the already extracted "stations" array, then posts
 * the resulting list back through the Handler.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.List;

import org.json.JSONArray;

final class VelocityWeatherAPI$58$1 implements Runnable {
    final VelocityWeatherAPI$58 owner;
    final Handler handler_;
    final JSONArray array_;

    VelocityWeatherAPI$58$1(VelocityWeatherAPI$58 owner, JSONArray array, Handler handler) {
        this.owner = owner;
        array_ = array;
        handler_ = handler;
    }

    @Override
    public final void run() {
        List stations = VelocityWeatherAPI.parseStations(array_);
        handler_.post(new VelocityWeatherAPI$58$1$1(this, stations));
    }
}
