/*
 * Runs on a worker thread and parses the raw responses in list order. The entries of each
 * response's "lsrs" → "data" array are collected into one list through parseLocalStormReport, and
 * that list is posted to the handler inside a FirstLocalStormReportsDelivery.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FirstLocalStormReportsParser implements Runnable {
    final List responses;
    final Handler handler;
    final FirstLocalStormReportsResponseHandler owner;

    FirstLocalStormReportsParser(FirstLocalStormReportsResponseHandler owner, List list, Handler handler) {
        this.owner = owner;
        this.responses = list;
        this.handler = handler;
    }

    @Override
    public final void run() {
        List arrayList = new ArrayList(this.responses.size());
        for (String str : (List<String>) this.responses) {
            try {
                JSONArray jSONArray = new JSONObject(str).getJSONObject("lsrs").getJSONArray("data");
                // For example, if a data array has three entries and the second is not an object,
                // the first report stays in the list, the third is never read, and the next
                // response is still parsed.
                for (int i = 0; i < jSONArray.length(); i++) {
                    arrayList.add(VelocityWeatherAPI.parseLocalStormReport(jSONArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                // the rest of a response that cannot be parsed is skipped
            }
        }
        // The list is posted even when it is empty, for instance when every response failed, so on
        // success the callback gets an empty list rather than null.
        this.handler.post(new FirstLocalStormReportsDelivery(this, arrayList));
    }
}
