/*
 * Worker-thread parser for a batch of TAF responses. Each string's "tafs" → "data" array is walked
 * in order, and each object entry goes through parseTaf. The non-null results are gathered into
 * one list, which a TafsDelivery carries back to the handler's thread.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TafsParser implements Runnable {
    final List responses;
    final Handler handler;
    final TafsResponseHandler owner;

    TafsParser(TafsResponseHandler owner, List list, Handler handler) {
        this.owner = owner;
        this.responses = list;
        this.handler = handler;
    }

    @Override
    public final void run() {
        List arrayList = new ArrayList(this.responses.size());
        for (String str : (List<String>) this.responses) {
            try {
                JSONArray jSONArray = new JSONObject(str).getJSONObject("tafs").getJSONArray("data");
                for (int i = 0; i < jSONArray.length(); i++) {
                    // optJSONObject returns null for an entry that is not an object, so such an
                    // entry is skipped here instead of throwing and losing the rest of its
                    // response.
                    JSONObject optJSONObject = jSONArray.optJSONObject(i);
                    if (optJSONObject != null) {
                        TAF taf = VelocityWeatherAPI.parseTaf(optJSONObject);
                        if (taf != null) {
                            arrayList.add(taf);
                        }
                    }
                }
            } catch (JSONException e) {
                // a response that cannot be parsed is skipped
            }
        }
        // The list is posted even when it is empty, so on success the callback gets an empty list
        // rather than null when no TAF could be read.
        this.handler.post(new TafsDelivery(this, arrayList));
    }
}
