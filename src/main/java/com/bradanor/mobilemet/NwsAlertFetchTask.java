/*
 * Requests the alert report for the listener's latitude and longitude through ReportFetchTask.run.
 * validate accepts the result only when the result, its alert part and that part's data array are
 * all present. An empty array still passes. On success the array is posted with the alerts key to
 * listener.setAlerts through the fetcher's handler. On failure a status code is logged and false
 * makes run count a failed attempt.
 */
package com.bradanor.mobilemet;

import android.util.Log;

import com.bradanor.webapi.BaronTextProducts;

final class NwsAlertFetchTask extends ReportFetchTask
{
    final WeatherDataFetcher dataFetcher;
    final ForecastLoader listener;

    public NwsAlertFetchTask(WeatherDataFetcher dataFetcher, ForecastLoader listener, WeatherDataFetcher.NWSAlerts key)
    {
        super(/* dataFetcher: */ dataFetcher,
                /* path: */ "reports/alert/all-poly/point.json",
                /* query: */ WeatherDataFetcher.coordinatesQuery(listener.latitude, listener.longitude),
                /* key: */ key,
                /* valueType: */ BaronTextProducts.NWSAlertInfo.class);

        this.dataFetcher = dataFetcher;
        this.listener = listener;
    }

    @Override
    final boolean validate(Object keyObject, Object resultObject)
    {
        final WeatherDataFetcher.NWSAlerts alerts = (WeatherDataFetcher.NWSAlerts)keyObject;
        BaronTextProducts.NWSAlertInfo result = (BaronTextProducts.NWSAlertInfo)resultObject;
        int responseStatus = 0;
        boolean complete = true;

        // Codes 1, 2 and 3 mark a missing result, a missing alert part, or missing data.
        if (result == null)
        {
            complete = false;
            responseStatus = 1;
        }
        else if (result.alert == null)
        {
            complete = false;
            responseStatus = 2;
        }
        else if (result.alert.data == null)
        {
            complete = false;
            responseStatus = 3;
        }

        if (complete)
        {
            final BaronTextProducts.NWSAlert[] data = result.alert.data;

            // The listener is called on the handler's thread rather than the fetch thread, and
            // validate returns true before that call runs.
            this.dataFetcher.handler.post(new Runnable()
            {
                public void run()
                {
                    listener.setAlerts(alerts, data);
                }
            });

            return true;
        }
        else
        {
            Log.e("BaronWx:DataFetcher", String.format("Current conditions: code %1$d", responseStatus));
            return false;
        }
    }
}
