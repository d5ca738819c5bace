/*
 * Runs parseNexradStations on a worker thread so the conversion stays off the receiving thread,
 * then posts the result through the Handler.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.List;

import org.json.JSONArray;

final class VelocityWeatherAPI$57$1 implements Runnable {
    final VelocityWeatherAPI$57 owner;
    final Handler handler_;
    final JSONArray array_;

    VelocityWeatherAPI$57$1(VelocityWeatherAPI$57 owner, JSONArray array, Handler handler) {
        this.owner = owner;
        array_ = array;
        handler_ = handler;
    }

    @Override
    public final void run() {
        List stations = VelocityWeatherAPI.parseNexradStations(array_);
        handler_.post(new VelocityWeatherAPI$57$1$1(this, stations));
    }
}
