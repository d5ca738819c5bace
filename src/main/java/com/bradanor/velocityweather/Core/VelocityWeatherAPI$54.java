/*
 * Fetches one year's tropical histories and cones together. doInBackground starts both requests
 * and blocks on a latch that the two result callbacks release, then returns their shared request
 * state. onPostExecute passes that state to a new thread, which pairs histories with cones and
 * reports back through a Handler.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;

import com.bradanor.velocityweather.Utilities.AsyncTask;

import java.util.concurrent.CountDownLatch;

final class VelocityWeatherAPI$54 extends AsyncTask {
    final VelocityWeatherAPI api;
    final VelocityWeatherAPI$RequestTropicalHurricanesCallback callback;
    final int year;

    VelocityWeatherAPI$54(VelocityWeatherAPI api, VelocityWeatherAPI$RequestTropicalHurricanesCallback callback, int year) {
        this.api = api;
        this.callback = callback;
        this.year = year;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchTropicalData();
    }

    @Override
    protected final void onPostExecute(Object data) {
        super.onPostExecute((VelocityWeatherAPI$RequestState) data);
        // This Handler binds to the thread running onPostExecute, which is where the caller's
        // callback is finally invoked.
        final Handler handler = new Handler();
        new Thread(new VelocityWeatherAPI$54$1(this, (VelocityWeatherAPI$RequestState) data, handler)).start();
    }

    // requests histories and cones in parallel and waits for both answers
    private VelocityWeatherAPI$RequestState fetchTropicalData() {
        VelocityWeatherAPI$RequestState data = new VelocityWeatherAPI$RequestState(api);
        // The count of 2 matches the two requests below, and each callback counts down once on
        // success or failure. The callbacks must run on a thread other than this one, or await
        // never returns.
        CountDownLatch latch = new CountDownLatch(2);
        api.requestTropicalHistories(year, new VelocityWeatherAPI$54$2(this, data, latch));
        api.requestTropicalCones(year, new VelocityWeatherAPI$54$3(this, data, latch));

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return data;
    }
}
