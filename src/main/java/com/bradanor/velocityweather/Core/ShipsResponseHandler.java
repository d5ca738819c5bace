/*
 * Streams ships to the callback one at a time. onResponse starts a ShipsParser worker thread over
 * the batch of raw responses. The worker walks each "ships" → "data" → "features" array and posts
 * one ShipsItemDelivery per parsed feature to a Handler bound to the calling thread. Cancellation
 * is checked on the worker before each post and again when each delivery runs. A cancellation or
 * malformed response stops the worker after posting one error call, and no call marks the end of a
 * batch that finishes normally.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ShipsResponseHandler implements RequestTextProduct.BatchRequestTextProductCallback {
    final VelocityWeatherAPI api;
    final RequestTextProduct request;
    final VelocityWeatherAPI.RequestShipsCallback callback;

    class ShipsParser implements Runnable {
        final List responses;
        final Handler handler;
        final ShipsResponseHandler owner;

        ShipsParser(ShipsResponseHandler owner, List list, Handler handler) {
            this.owner = owner;
            this.responses = list;
            this.handler = handler;
        }

        @Override
        public void run() {
            // Responses are read in list order and features in array order; posts to one Handler
            // run in the order they were posted, so the callback sees the ships in that same
            // order.
            for (String response : (List<String>) this.responses) {
                try {
                    JSONArray jSONArray = new JSONObject(response).getJSONObject("ships").getJSONObject("data").getJSONArray("features");
                    for (int i = 0; i < jSONArray.length(); i++) {
                        // The feature is parsed before the cancel check, so a cancellation noticed
                        // here still costs one parse, and that ship is never posted.
                        Ship ship = VelocityWeatherAPI.parseShipFeature(jSONArray.getJSONObject(i));
                        // stop delivering ships once the request is gone or canceled
                        if (this.owner.request == null || this.owner.request.isCanceled()) {
                            // Ships posted earlier may still be queued; each ShipsItemDelivery
                            // rechecks the request and drops them silently, leaving this notifier
                            // to send the single cancel error.
                            this.handler.post(new ShipsCanceledNotifier(this));
                            return;
                        }
                        this.handler.post(new ShipsItemDelivery(this, ship));
                    }
                } catch (JSONException e) {
                    // A malformed response ends the whole batch: later responses are not read,
                    // ships already posted still reach the callback, and this error is posted
                    // without checking the cancel state.
                    final JSONException error = e;
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ShipsParser.this.owner.callback.onResponse(null, error);
                        }
                    });
                    return;
                }
            }
        }
    }

    class ShipsItemDelivery implements Runnable {
        final Ship ship;
        final ShipsParser parser;

        ShipsItemDelivery(ShipsParser parser, Ship ship) {
            this.parser = parser;
            this.ship = ship;
        }

        @Override
        public void run() {
            // There is no else branch, so a ship whose request was canceled after it was posted is
            // dropped without any callback call.
            if (this.parser.owner.request != null && !this.parser.owner.request.isCanceled()) {
                this.parser.owner.callback.onResponse(this.ship, null);
            }
        }
    }

    class ShipsCanceledNotifier implements Runnable {
        final ShipsParser parser;

        ShipsCanceledNotifier(ShipsParser parser) {
            this.parser = parser;
        }

        @Override
        public void run() {
            // Sends the error without checking the request, since the worker posts this only after
            // it has seen the request null or canceled.
            this.parser.owner.callback.onResponse(null, new Throwable("The request was canceled"));
        }
    }

    ShipsResponseHandler(VelocityWeatherAPI velocityWeatherAPI, RequestTextProduct requestTextProduct, VelocityWeatherAPI.RequestShipsCallback requestShipsCallback) {
        this.api = velocityWeatherAPI;
        this.request = requestTextProduct;
        this.callback = requestShipsCallback;
    }

    @Override
    public final void onResponse(List<String> list, Throwable th) {
        // A null list with a null error reaches the callback as (null, null).
        if (list == null || th != null) {
            this.callback.onResponse(null, th);
            return;
        }
        // new Handler() binds to the Looper of the thread running onResponse, so every ship and
        // error is delivered back on this thread; that thread must have a Looper.
        Handler handler = new Handler();
        new Thread(new ShipsParser(this, list, handler)).start();
    }
}
