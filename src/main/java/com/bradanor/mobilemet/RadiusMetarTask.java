/*
 * Looks for a substitute for a report that lacks weather. It fetches METARs within a radius of 60
 * around the loader's position and takes the first one that is no more than 70 minutes old and
 * carries a weather value. Through the finally block, it hands the loader either that report or
 * the original one.
 */
package com.bradanor.mobilemet;

import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronWebConnector;
import android.util.Log;

import com.bradanor.mobilemet.WeatherDataFetcher.CurrentConditions;
import com.bradanor.webapi.BaronTextProducts.Metar.Report;
import com.bradanor.webapi.BaronTextProducts.MetarList;
import com.bradanor.webapi.BaronWebConnector.RequestFailedException;

import java.io.IOException;
import java.util.Locale;

final class RadiusMetarTask implements Runnable {
    final WeatherDataFetcher fetcher;
    final ForecastLoader forecastLoader;
    final Report report;
    final CurrentConditions conditions;

    RadiusMetarTask(WeatherDataFetcher fetcher, ForecastLoader forecastLoader, Report report, CurrentConditions conditions) {
        this.fetcher = fetcher;
        this.forecastLoader = forecastLoader;
        this.report = report;
        this.conditions = conditions;
    }
    
    public final void run() {
        // The search is centred on the loader's coordinates, not on the original report's station.
        String query = String.format(Locale.US, "lat=%.6f&lon=%.6f&radius=60",
                this.forecastLoader.latitude, this.forecastLoader.longitude);
        // This local copy starts as the original report, so the finally block delivers the
        // original unless the loop picks a replacement.
        Report report = this.report;
        try {
            MetarList radiusMetars = fetcher.connector.fetchJson("reports/metar/radius.json", query, MetarList.class);
            long now = System.currentTimeMillis();
            if (radiusMetars == null || radiusMetars.metars == null)
                return;
            if (radiusMetars.metars.data == null)
                return;
            
            int badCount = 0;
            int expiredCount = 0;
            rptLoop:
            for (Report nearReport : radiusMetars.metars.data) {
                try {
                    // Age is in milliseconds, and the limit 70 * 60000 = 4,200,000 ms is 70
                    // minutes, so a report issued 75 minutes ago is counted as expired.
                    int nearReportAge = (int)(now - nearReport.issuetime.getTime());
                    if (nearReportAge > 70 * 60000) {
                        ++expiredCount;
                        continue;
                    }
                    // Reports without a weather value are skipped without being counted as invalid
                    // or expired.
                    if (nearReport.weather_code == null || nearReport.weather_code.value == null)
                        continue;
                    String diag = nearReport.station.name;
                    if (diag != null)
                        Log.i("BaronWx:DataFetcher", String.format("Radius search found %s", diag));
                    report = nearReport;
                    break rptLoop;
                }
                catch (NullPointerException e) {
                    ++badCount;
                }
            }
            Log.i("BaronWx:DataFetcher", String.format("Out of %d in range: %d invalid, %d expired",
                    radiusMetars.metars.data.length, badCount, expiredCount));
            // This identity comparison is true only when no candidate was chosen.
            if (report == this.report)
                Log.i("BaronWx:DataFetcher", "No good reports in range -- using original report");
        }
        catch (RequestFailedException e) {
            if (e.invalidAccessKey())
                this.fetcher.application.resetAccessKey(e.getAccessKey());
            return;
        }
        catch (IOException e) {
            Log.e("BaronWx:DataFetcher", "Radius query failed", e);
            return;
        }
        finally {
            // This runs even after the early returns and the catch blocks, so the loader receives
            // the original report whenever the search fails.
            this.forecastLoader.setCurrentReport(this.conditions, report);
        }
    }
}
