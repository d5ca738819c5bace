/*
 * Parses the sun JSON object into SunEvents on a worker thread, then posts
 * VelocityWeatherAPI$23$1$1 to the handler so that delivery happens on the handler's thread.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import org.json.JSONObject;

final class VelocityWeatherAPI$23$1 implements Runnable {
    final VelocityWeatherAPI$23 owner;

    final Handler handler;

    final JSONObject object;

    VelocityWeatherAPI$23$1(final VelocityWeatherAPI$23 vv, final JSONObject o, final Handler handler) {
        this.owner = vv;
        this.object = o;
        this.handler = handler;
    }

    public final void run() {
        final SunEvents events = VelocityWeatherAPI.parseSunEvents(this.object);
        this.handler.post(new VelocityWeatherAPI$23$1$1(this, events));
    }
}
