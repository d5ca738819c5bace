/*
 * Wraps a ContentResolver over PrefsProvider's options, places and auth URIs, and uses
 * SharedPreferences for alert credentials. Reads return defaults or null when the provider gives
 * no cursor or no row. Cursors opened here are closed in finally blocks, except the one getPlaces
 * hands to its caller. Key pairs are fetched lazily: a miss sends an insert that asks the provider
 * to create keys, followed by a second query.
 */
package com.bradanor.mobilemet;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

/**
 * The app's side of PrefsProvider: saved places, the options row and the web API key pairs.
 * Alert account credentials are kept in a preferences file named by the caller.
 */
public class MyPrefsDatabase {

    /**
     * The options row, with the selected place joined in.
     */
    public static class Options {
        public boolean useMetric;
        /**
         * tabIndex and selectedProduct are stored as plain ints; their meaning belongs to the
         * caller.
         */
        public int tabIndex;
        /** -1 is the device location. */
        public int placeIndex;
        public String placeName;
        public double placeLatitude;
        public double placeLongitude;
        public String placeCountry;
        public boolean useSatellite;
        public int selectedProduct;
        public boolean showLegends;
        /** The SybeMexApplication.UpdateFrequency ordinal. */
        public int gpsMode;
    }

    /**
     * A SAF-T-Net account: its id, the notice id the alerts are read under and the push token it
     * was created with.
     */
    public static class AlertCredentials {
        public final int saftnetId;
        public final String noticeId;
        public final String deviceToken;

        public AlertCredentials(int saftnetId, String noticeId, String deviceToken) {
            this.saftnetId = saftnetId;
            this.noticeId = noticeId;
            this.deviceToken = deviceToken;
        }
    }

    private final Context context;
    private final ContentResolver resolver;

    public MyPrefsDatabase(Context context) {
        // The application context is kept when there is one, so this object doesn't hold on to an
        // activity; if getApplicationContext returns null, the given context is used.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.resolver = this.context.getContentResolver();
    }

    public Options getOptions() {
        Options options = new Options();
        // These are the values when there is no options row: device location, and legends shown.
        // Every other field keeps Java's zero value, so useMetric is false, tabIndex 0 and gpsMode
        // 0.
        options.placeIndex = -1;
        options.showLegends = true;
        Cursor c = resolver.query(PrefsProvider.OPTIONS_URI, null, null, null, null);
        // A null cursor means the provider could not answer; the defaults are returned instead of
        // throwing.
        if (c == null)
            return options;
        try {
            if (c.moveToFirst()) {
                // Columns in PrefsProvider's options projection order.
                options.useMetric = c.getInt(0) != 0;
                options.tabIndex = c.getInt(1);
                options.placeIndex = c.getInt(2);
                // isNull keeps a missing joined place name or country as null instead of whatever
                // getString would give.
                options.placeName = c.isNull(3) ? null : c.getString(3);
                options.placeLatitude = c.getDouble(4);
                options.placeLongitude = c.getDouble(5);
                options.placeCountry = c.isNull(6) ? null : c.getString(6);
                options.useSatellite = c.getInt(7) != 0;
                options.selectedProduct = c.getInt(8);
                options.showLegends = c.getInt(9) != 0;
                options.gpsMode = c.getInt(10);
            }
        } finally {
            c.close();
        }
        return options;
    }

    /**
     * All seven values are sent on every call, so a caller that changes one setting must pass the
     * others as read from getOptions.
     */
    public void setOptions(boolean useMetric, int tabIndex, int placeId, boolean useSatellite, int selectedProduct,
            boolean showLegends, int gpsMode) {
        ContentValues values = new ContentValues();
        values.put("usemetric", useMetric ? 1 : 0);
        values.put("tab", tabIndex);
        values.put("place", placeId);
        values.put("satellite", useSatellite ? 1 : 0);
        values.put("product", selectedProduct);
        values.put("legends", showLegends ? 1 : 0);
        values.put("gpsmode", gpsMode);
        // No selection is passed; the provider decides which row OPTIONS_URI updates.
        resolver.update(PrefsProvider.OPTIONS_URI, values, null, null);
    }

    /**
     * Saved places as _id, name, lat, lon, country, in the order they were added. The caller
     * closes the cursor.
     */
    public Cursor getPlaces() {
        return resolver.query(PrefsProvider.PLACES_URI, null, null, null, "_id");
    }

    /**
     * Saves a place, or updates the one with the same name; returns its row id, -1 on failure.
     */
    public int addPlace(String name, double latitude, double longitude, String country) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("lat", latitude);
        values.put("lon", longitude);
        values.put("country", country);
        Uri uri = resolver.insert(PrefsProvider.PLACES_URI, values);
        // The new row id is the last path segment of the returned URI; a null URI means the
        // provider did not insert and -1 is returned.
        return uri == null ? -1 : (int) ContentUris.parseId(uri);
    }

    public void deletePlace(int id) {
        resolver.delete(ContentUris.withAppendedId(PrefsProvider.PLACES_URI, id), null, null);
    }

    /**
     * The key pair stored for host and parentKey. When there is none yet, the provider is asked to
     * create one (it calls the key store once the web connector exists). Null while no pair is
     * available.
     */
    public Pair<String, String> getAuth(String host, String parentKey) {
        Pair<String, String> auth = queryAuth(host, parentKey);
        // Only on a miss is the provider asked to create a pair and then queried again, so a
        // provider that can't create keys yet produces null rather than an exception.
        if (auth == null) {
            ContentValues values = new ContentValues();
            values.put("host", host);
            values.put("parentKey", parentKey);
            resolver.insert(PrefsProvider.AUTH_URI, values);
            // A second miss still returns null; callers must handle a missing pair and try later.
            auth = queryAuth(host, parentKey);
        }
        return auth;
    }

    private Pair<String, String> queryAuth(String host, String parentKey) {
        // host and parentKey are bound as selection arguments, so they are matched literally.
        Cursor c = resolver.query(PrefsProvider.AUTH_URI, null, "host = ? and parentKey = ?",
                new String[] { host, parentKey }, null);
        if (c == null)
            return null;
        try {
            if (c.moveToFirst()) {
                String key = c.getString(0);
                // A row whose key is null or empty is treated as no row, so getAuth still asks for
                // new keys.
                if (key != null && key.length() > 0)
                    return new Pair<String, String>(key, c.getString(1));
            }
        } finally {
            c.close();
        }
        return null;
    }

    /**
     * Asks the key store for a new key pair and stores it in place of the old one.
     */
    public void generateNewAuthKeys(String parentKey, String host) {
        // This sends the same insert as getAuth's miss path but without a lookup first, so it
        // always requests fresh keys. The parameters here are parentKey then host, the reverse of
        // getAuth.
        ContentValues values = new ContentValues();
        values.put("host", host);
        values.put("parentKey", parentKey);
        resolver.insert(PrefsProvider.AUTH_URI, values);
    }

    /**
     * The credentials kept in the preferences file fileName under key, or null.
     */
    public AlertCredentials getAlertCredentials(String fileName, String key) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Presence is judged by the id key alone; noticeId and deviceToken may still come back
        // null.
        if (!prefs.contains(key + ".saftnetId"))
            return null;
        return new AlertCredentials(prefs.getInt(key + ".saftnetId", -1), prefs.getString(key + ".noticeId", null),
                prefs.getString(key + ".deviceToken", null));
    }

    public void setAlertCredentials(String fileName, String key, AlertCredentials credentials) {
        // All three keys go into one commit, so a later read sees the id, notice id and token from
        // the same call together.
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putInt(key + ".saftnetId", credentials.saftnetId);
        editor.putString(key + ".noticeId", credentials.noticeId);
        editor.putString(key + ".deviceToken", credentials.deviceToken);
        // commit is synchronous, so the values are written when this returns.
        editor.commit();
    }

    /**
     * Holds the prefs provider until released; null when it can't be reached.
     */
    public Util.Reservation getReservation() {
        // The client keeps the provider acquired until the returned reservation's release is
        // called, so callers must release it when done.
        final ContentProviderClient client = resolver.acquireContentProviderClient(PrefsProvider.AUTHORITY);
        // Null when no provider is registered for the authority.
        if (client == null)
            return null;
        return new Util.Reservation() {
            @Override
            public void release() {
                client.release();
            }
        };
    }
}
