/*
 * Runs on the worker thread that FirstCwopResponseHandler starts. It turns the stored "data"
 * object into a Condition through parseCondition and posts the result as a FirstCwopDelivery, so
 * the callback runs on the handler's thread.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import org.json.JSONObject;

final class FirstCwopParser implements Runnable {
    final JSONObject json;
    final Handler handler;
    final FirstCwopResponseHandler owner;

    FirstCwopParser(FirstCwopResponseHandler owner, JSONObject jSONObject, Handler handler) {
        this.owner = owner;
        this.json = jSONObject;
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.post(new FirstCwopDelivery(this, VelocityWeatherAPI.parseCondition(this.json)));
    }
}
