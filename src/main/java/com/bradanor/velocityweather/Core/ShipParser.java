/*
 * Runs on the worker thread that ShipResponseHandler starts. It builds a Ship from the stored
 * "data" object with parseShip and posts it as a ShipDelivery, so the callback runs on the
 * handler's thread.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import org.json.JSONObject;

final class ShipParser implements Runnable {
    final JSONObject json;
    final Handler handler;
    final ShipResponseHandler owner;

    ShipParser(ShipResponseHandler owner, JSONObject jSONObject, Handler handler) {
        this.owner = owner;
        this.json = jSONObject;
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.post(new ShipDelivery(this, VelocityWeatherAPI.parseShip(this.json)));
    }
}
