/*
 * Handles the text response for the station list. It checks for failure, extracts the "stations"
 * array on the receiving thread, and starts a worker to parse it, with the result returned via a
 * Handler bound to this thread.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VelocityWeatherAPI$58 implements Session$RequestTextCallback {
    final VelocityWeatherAPI api_;
    final VelocityWeatherAPI$RequestStationsCallback callback_;

    VelocityWeatherAPI$58(VelocityWeatherAPI api, VelocityWeatherAPI$RequestStationsCallback callback) {
        api_ = api;
        callback_ = callback;
    }

    @Override
    public final void onResponse(String response, Throwable error) {
        if (response == null || error != null) {
            callback_.onResponse(null, error);
            return;
        }
        try {
            // A missing "stations" array or a body that is not valid JSON is passed to the
            // callback as the JSONException, with a null list.
            JSONArray array = new JSONObject(response).getJSONArray("stations");
            final Handler handler = new Handler();
            new Thread(new VelocityWeatherAPI$58$1(this, array, handler)).start();

        } catch (JSONException e) {
            callback_.onResponse(null, e);
        }
    }
}
