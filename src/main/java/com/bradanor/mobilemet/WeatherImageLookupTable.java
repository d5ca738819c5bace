/*
 * Maps weather codes to sets of drawable ids through one shared WeatherImageLookupTable2. load
 * fills that table on an AsyncTask, so it returns before the codes are available, and isLoaded
 * reports whether loading has finished. get gives back the default id set whenever the table has
 * no entry for a code, which covers lookups made before loading completes as well as unknown
 * codes.
 */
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
     * The task loads codes into this same object rather than replacing it, so static callers use
     * the one instance throughout.
     */
    static WeatherImageLookupTable2 table = new WeatherImageLookupTable2();
    private static WeatherImageLookupTable.WeatherImageIds defaultIds = new WeatherImageLookupTable.WeatherImageIds();

    public static boolean isLoaded() {
        return WeatherImageLookupTable.table.isLoaded();
    }

    /**
     * Returns at once; each call starts a new task that loads into the shared table.
     */
    public static void load(Resources res, String resourcePackageName) {
        AsyncTask<Void, Void, WeatherImageLookupTable2> task = new LoadTableTask(res, resourcePackageName);

        Log.i("BaronWx:Codes", "Loading lookup table");
        task.execute();
    }

    public static WeatherImageLookupTable.WeatherImageIds get(int wxCode) {
        WeatherImageLookupTable.WeatherImageIds images = table.getImageIds(wxCode);

        // Callers never receive null: e.g. an unmapped code yields the shared default set with
        // placeholder photos and -1 icon ids.
        return (null == images) ? defaultIds : images;
    }

    public static class WeatherImageIds {
        public final int dayBackground;
        public final int nightBackground;
        public final int dayStandard;
        public final int nightStandard;
        public final int dayInverse;
        public final int nightInverse;
        public final int dayPhoto;
        public final int nightPhoto;

        //Constructor for default weather icons
        public WeatherImageIds() {
            dayBackground = R.drawable.ic_weather_background;
            nightBackground = R.drawable.ic_weather_background;
            // The standard and inverse icons get -1 here, while the backgrounds and photos get
            // real drawables.
            dayStandard = -1;
            nightStandard = -1;
            dayInverse = -1;
            nightInverse = -1;
            dayPhoto = R.drawable.ic_placeholder;
            nightPhoto = R.drawable.ic_placeholder;
        }

        //Constructor for weather icons
        public WeatherImageIds(IconIdSet idSet) {
            dayBackground = idSet.getId(IconVariant.bgday);
            nightBackground = idSet.getId(IconVariant.bgnight);
            dayStandard = idSet.getId(IconVariant.day);
            nightStandard = idSet.getId(IconVariant.night);
            dayInverse = idSet.getId(IconVariant.dayinv);
            nightInverse = idSet.getId(IconVariant.nightinv);
            dayPhoto = idSet.getId(IconVariant.pday);
            nightPhoto = idSet.getId(IconVariant.pnight);
        }
    }

    static final class LoadTableTask extends AsyncTask<Void, Void, WeatherImageLookupTable2> {
        final Resources resources;
        final String resourcePackageName;

        LoadTableTask(Resources res, String packageName) {
            resources = res;
            resourcePackageName = packageName;
        }

        @Override
        protected final WeatherImageLookupTable2 doInBackground(Void... params) {
            // Runs off the main thread; the loaded table object is also passed to onPostExecute,
            // which only logs.
            WeatherImageLookupTable.table.loadCodes(resources, resourcePackageName);
            return WeatherImageLookupTable.table;
        }

        @Override
        protected final void onPostExecute(WeatherImageLookupTable2 result) {
            Log.i("BaronWx:Codes", "Finished loading table");
        }
    }
}
