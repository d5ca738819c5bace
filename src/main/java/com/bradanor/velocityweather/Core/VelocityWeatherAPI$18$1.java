/*
 * Parses one buoy JSON object on a worker thread, then posts a task to the handler so that
 * VelocityWeatherAPI$18's callback runs on the handler's thread. The cancellation check happens
 * only at that point.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import org.json.JSONObject;

final class VelocityWeatherAPI$18$1 implements Runnable {
    final VelocityWeatherAPI$18 owner;

    final Handler handler;
    final JSONObject object;

    VelocityWeatherAPI$18$1(final VelocityWeatherAPI$18 vv, final JSONObject o, final Handler handler) {
        this.owner = vv;
        this.object = o;
        this.handler = handler;
    }

    public final void run() {
        // Whatever parseBuoy returns, including null, is what the callback receives on the success
        // path.
        final Buoy buoy = VelocityWeatherAPI.parseBuoy(this.object);
        this.handler.post(new Runnable() {
            public final void run() {
                // The check runs after parsing has finished, so a request canceled while parsing
                // still reports the canceled error. A null product is treated the same as a
                // canceled one.
                if (owner.product != null && !owner.product.isCanceled()) {
                    VelocityWeatherAPI$18$1
                            .this.owner
                            .callback
                            .onResponse(buoy, null);
                } else {
                    VelocityWeatherAPI$18$1
                            .this.owner
                            .callback
                            .onResponse(null, new Throwable("The request was canceled"));
                }

            }
        });
    }
}
