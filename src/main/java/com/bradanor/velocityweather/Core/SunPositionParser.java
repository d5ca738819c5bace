/*
 * Runs on the worker thread that SunPositionResponseHandler starts. It builds a SunPosition from
 * the stored "sun" object with parseSunPosition and posts it as a SunPositionDelivery, so the
 * callback runs on the handler's thread.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import org.json.JSONObject;

final class SunPositionParser implements Runnable {
    final JSONObject json;
    final Handler handler;
    final SunPositionResponseHandler owner;

    SunPositionParser(SunPositionResponseHandler owner, JSONObject jSONObject, Handler handler) {
        this.owner = owner;
        this.json = jSONObject;
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.post(new SunPositionDelivery(this, VelocityWeatherAPI.parseSunPosition(this.json)));
    }
}
