/*
 * Requests the UTC offset report for a target date at the listener's coordinates through
 * ReportFetchTask.run. validate checks the result, its utc_offset part and that part's data, then
 * resolves a zoneinfo name from the data. It also derives a whole-hour offset. Both values are
 * posted to the listener through the fetcher's handler. If any part or the resolved name is
 * missing, it logs and returns false so run counts a failed attempt.
 */
package com.bradanor.mobilemet;

import android.util.Log;

import com.bradanor.webapi.BaronTextProducts;

import java.util.Date;

final class UtcOffsetFetchTask extends ReportFetchTask
{
    final WeatherDataFetcher dataFetcher;
    final ForecastLoader listener;

    UtcOffsetFetchTask(WeatherDataFetcher dataFetcher, Date targetDate, ForecastLoader listener, WeatherDataFetcher.TimeZoneName key)
    {
        super(/* dataFetcher: */ dataFetcher,
                /* path: */ "reports/utcoffset/datetime.json",
                /* query: */ WeatherDataFetcher.xmlTimeQueryLatLonLast(targetDate, listener.latitude, listener.longitude),
                /* key: */ key,
                /* valueType: */ BaronTextProducts.UTCOffsetResult.class);

        this.dataFetcher = dataFetcher;
        this.listener = listener;
    }

    @Override
    final boolean validate(Object keyObject, Object resultObject)
    {
        // The casts are needed because the raw base type passes key and result as Object.
        final WeatherDataFetcher.TimeZoneName key = (WeatherDataFetcher.TimeZoneName)keyObject;
        BaronTextProducts.UTCOffsetResult result = (BaronTextProducts.UTCOffsetResult)resultObject;
        int responseStatus = 0;
        boolean complete = true;

        if (result == null)
        {
            complete = false;
            responseStatus = 1;
        }
        else if (result.utc_offset == null)
        {
            complete = false;
            responseStatus = 2;
        }
        else if (result.utc_offset.data == null)
        {
            complete = false;
            responseStatus = 3;
        }

        if (complete)
        {
            BaronTextProducts.UTCOffsetResult.Report data = result.utc_offset.data;
            final String zoneinfoName = WeatherDataFetcher.resolveZoneinfoName(data);
            // Dividing by 100 keeps the leading hours: "-0500" parses to -500 and gives -5, and
            // any minutes are dropped by integer division. A non-numeric string throws
            // NumberFormatException, which run catches and logs.
            final int utcOffsetHours = Integer.parseInt(data.utc_offset) / 100;

            if (zoneinfoName != null)
            {
                this.dataFetcher.handler.post(new Runnable()
                {
                    public void run()
                    {
                        listener.setTimeZoneName(key, zoneinfoName, utcOffsetHours);
                    }
                });

                return true;
            }
        }

        // When only the zone name was missing, the logged code is still 0.
        Log.e("BaronWx:DataFetcher", String.format("UTC offset: code %1$d", responseStatus));
        return false;
    }
}
