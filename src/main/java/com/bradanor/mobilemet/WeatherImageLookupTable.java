package com.bradanor.mobilemet;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

/**
 * The WeatherImageLookupTable class encapsulates the loading of and access to the table that
 * maps weather codes to icons.
 */
public class WeatherImageLookupTable {

    /**
     * Shared table that load fills in the background. get falls back to the defaults whenever this
     * table gives null for a code.
     */
    static WeatherImageLookupTable2 table = new WeatherImageLookupTable2();
    private static WeatherImageLookupTable$WeatherImageIds defaultIds = new WeatherImageLookupTable$WeatherImageIds();

    public static boolean isLoaded() {
        return WeatherImageLookupTable.table.isLoaded();
    }

    /**
     * Returns right away. loadCodes runs on an AsyncTask, and isLoaded reports when it is done.
     */
    public static void load(Resources res, String fileName) {
        AsyncTask<Void, Void, WeatherImageLookupTable2> task = new WeatherImageLookupTable$1(res, fileName);

        Log.i("BaronWx:Codes", "Loading lookup table");
        task.execute();
    }

    public static WeatherImageLookupTable$WeatherImageIds get(int wxCode) {
        WeatherImageLookupTable$WeatherImageIds images = table.getImageIds(wxCode);

        // Codes without an entry share one default set of ids.
        return (null == images) ? defaultIds : images;
    }
}
