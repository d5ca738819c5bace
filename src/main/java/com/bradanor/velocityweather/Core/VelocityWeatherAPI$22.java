/*
 * Turns the text response of a lightning count request into an integer and reports it straight to
 * the callback on the calling thread, without a worker thread or Handler. Every failure path,
 * whether a transport error, a JSON error or a canceled request, reports a count of -1.
 */
package com.bradanor.velocityweather.Core;

import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$22 implements RequestTextProduct$RequestTextProductCallback {

    final VelocityWeatherAPI api;
    final RequestTextProduct product;
    final VelocityWeatherAPI$RequestLightningStrikesCountCallback callback;

    VelocityWeatherAPI$22(final VelocityWeatherAPI api, final RequestTextProduct rtp, final VelocityWeatherAPI$RequestLightningStrikesCountCallback c) {
        this.api = api;
        this.product = rtp;
        this.callback = c;
    }

    public final void onResponse(String body, Throwable error) {
        if (body == null || error != null) {
            // The error is passed through as it is, so a null body without an error yields -1 with
            // a null error.
            this.callback.onResponse(-1, error);
            return;
        }

        try {
            JSONObject json = new JSONObject(body);
            // getInt throws JSONException when lightning.data.count is missing or cannot be read
            // as a number, and the catch below turns that into -1.
            int strikeCount = json.getJSONObject("lightning").getJSONObject("data").getInt("count");
            // Cancellation is checked only after parsing, so a count that was already read is
            // thrown away if the request was canceled, and a null product also counts as canceled.
            if (this.product != null && !this.product.isCanceled()) {
                this.callback.onResponse(strikeCount, null);
            } else {
                this.callback.onResponse(-1, new Throwable("The request was canceled"));
            }
        } catch (JSONException e) {
            this.callback.onResponse(-1, e);
        }

    }
}
