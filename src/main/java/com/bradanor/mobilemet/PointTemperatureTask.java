/*
 * Fills in a missing temperature for a loader's current conditions, running on the fetcher's task
 * gate. It fetches one time instance of a tile product, queries that product's point value at the
 * given coordinates for that time, and posts any usable result to the fetcher's handler for the
 * loader to apply.
 */
package com.bradanor.mobilemet;

import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronWebConnector;
import android.util.Log;

import com.bradanor.mobilemet.WeatherDataFetcher.CurrentConditions;
import com.bradanor.webapi.BaronTextProducts.ImageTimeSpec;
import com.bradanor.webapi.BaronTextProducts.TemperatureVal;
import com.bradanor.webapi.BaronWebConnector.RequestFailedException;

import java.io.IOException;
import java.util.Locale;

final class PointTemperatureTask implements Runnable {
    final WeatherDataFetcher fetcher;
    final double lat;
    final double lon;
    final ForecastLoader forecastLoader;
    final CurrentConditions conditions;

    PointTemperatureTask(WeatherDataFetcher fetcher, double lat, double lon, ForecastLoader forecastLoader, CurrentConditions conditions) {
        this.fetcher = fetcher;
        this.lat = lat;
        this.lon = lon;
        this.forecastLoader = forecastLoader;
        this.conditions = conditions;
    }
    
    public final void run() {
        try {
            String resourceId = "C09-0x0331-0";  // temperature instance id
            // Only one page entry is requested, and only times[0].time is used, to pin the point
            // query below to that instance's timestamp.
            ImageTimeSpec times[] = fetcher.connector.fetchJson("meta/tiles/product-instances/" + resourceId + "/Standard-Mercator",
                    "page_size=1", ImageTimeSpec[].class);
            if (times == null || times.length == 0) {
                Log.e("BaronWx:DataFetcher", "No temperature instances found");
                return;
            }

            String encodedTime = String.format("point/%s/Standard-Mercator/%s", resourceId, times[0].time);
            // Locale.US keeps the decimal separator a dot whatever the device locale, for example
            // lat=35.123456 rather than 35,123456.
            String query = String.format(Locale.US, "lat=%.6f&lon=%.6f", lat, lon);
            final TemperatureVal temperature = fetcher.connector.fetchJson(encodedTime, query, TemperatureVal.class);
            // The negated comparison also drops NaN, because any comparison with NaN is false, so
            // nothing is posted for an unusable value.
            if (temperature == null || !(temperature.value > -1000.0F) || temperature.units == null)
                return;

            Log.i("BaronWx:DataFetcher", String.format("Point query succeeded: %.1f %s", temperature.value, temperature.units));
            
            // The loader is updated on the handler's thread rather than on this worker thread.
            this.fetcher.handler.post(new Runnable() {
                @Override
                public void run() {
                    forecastLoader.setCurrentTemperature(conditions, temperature);
                }
            });
        }
        catch (RequestFailedException e) {
            // Only an invalid-key failure has a side effect; any other request failure ends the
            // task without logging.
            if (e.invalidAccessKey())
                this.fetcher.application.resetAccessKey(e.getAccessKey());
            return;
        }
        catch (IOException e) {
            Log.e("BaronWx:DataFetcher", "Temperature query failed", e);
            return;
        }
    }
}
