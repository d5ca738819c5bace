package com.bradanor.mobilemet;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Background task behind load. It fills the shared table in place and returns that same instance.
 */
final class WeatherImageLookupTable$1 extends AsyncTask<Void, Void, WeatherImageLookupTable2> {
    final Resources resources;
    final String path;

    WeatherImageLookupTable$1(Resources res, String path1) {
        resources = res;
        path = path1;
    }

    @Override
    protected final WeatherImageLookupTable2 doInBackground(Void... params) {
        // Runs off the UI thread.
        WeatherImageLookupTable.table.loadCodes(resources, path);
        return WeatherImageLookupTable.table;
    }

    @Override
    protected final void onPostExecute(WeatherImageLookupTable2 result) {
        // Only logs. Callers learn of completion through isLoaded.
        Log.i("BaronWx:Codes", "Finished loading table");
    }
}
