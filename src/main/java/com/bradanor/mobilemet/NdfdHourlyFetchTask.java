/*
 * Requests the hourly NDFD report for the listener's latitude and longitude from a given date,
 * using the shared fetch, retry and logging of ReportFetchTask.run. validate checks that the
 * parsed result, its ndfd_hourly part and that part's data are all present. If they are, it posts
 * the data with the hour key to the listener through the fetcher's handler and returns true.
 * Otherwise it logs a status code and returns false, which run counts as a failed attempt.
 */
package com.bradanor.mobilemet;

import android.util.Log;

import com.bradanor.webapi.BaronTextProducts;

import java.util.Date;

final class NdfdHourlyFetchTask extends ReportFetchTask
{
    final WeatherDataFetcher dataFetcher;
    final ForecastLoader listener;

    NdfdHourlyFetchTask(WeatherDataFetcher dataFetcher, Date fromDate, ForecastLoader listener, WeatherDataFetcher.ForecastHour hour)
    {
        super(/* dataFetcher: */ dataFetcher,
                /* path: */ "reports/ndfd/hourly.json",
                /* query: */ WeatherDataFetcher.xmlTimeQuery(fromDate, listener.latitude, listener.longitude),
                /* key: */ hour,
                /* valueType: */ BaronTextProducts.NDFDHourly.class);

        this.dataFetcher = dataFetcher;
        this.listener = listener;
    }

    @Override
    final boolean validate(Object keyObject, Object resultObject)
    {
        // The casts are needed because the raw base type passes key and result as Object.
        final WeatherDataFetcher.ForecastHour hour = (WeatherDataFetcher.ForecastHour)keyObject;
        BaronTextProducts.NDFDHourly result = (BaronTextProducts.NDFDHourly)resultObject;
        int responseStatus = 0;
        boolean complete = true;

        // Codes 1, 2 and 3 record which level was missing: the whole result, ndfd_hourly, or its
        // data.
        if (result == null)
        {
            complete = false;
            responseStatus = 1;
        }
        else if(result.ndfd_hourly == null)
        {
            complete = false;
            responseStatus = 2;
        }
        else if(result.ndfd_hourly.data == null)
        {
            complete = false;
            responseStatus = 3;
        }

        if (complete)
        {
            final BaronTextProducts.NDFDHourly.Report data = result.ndfd_hourly.data;

            this.dataFetcher.handler.post(new Runnable()
            {
                public void run()
                {
                    listener.setHourReport(hour, data);
                }
            });

            return true;
        }
        else
        {
            Log.e("BaronWx:DataFetcher", String.format("NDFDHourly: code %1$d", responseStatus));
            return false;
        }
    }
}
