/*
 * Serves a cache of current weather conditions, one row per integer id, through URIs of the form
 * current/<id>?lat=..&lon=... A query first reads the cached row. If that row is for the same
 * coordinates and is at most five minutes old, the row is returned as it is. Otherwise the
 * provider gets a time zone from the web connector, which it skips when the location is unchanged.
 * It then fetches the nearest METAR report, formats it through Util.MetarWrapper, replaces the row
 * and queries it again. Any failure makes the query return null. A failure caused by an invalid
 * access key also resets that key on the application.
 */
package com.bradanor.mobilemet;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronTextProducts.Metar;
import com.bradanor.webapi.BaronTextProducts.Metar.Report;
import com.bradanor.webapi.BaronTextProducts.UTCOffsetResult;
import com.bradanor.webapi.BaronWebConnector;
import com.bradanor.webapi.BaronWebConnector.Request;
import com.bradanor.webapi.BaronWebConnector.RequestFailedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Provider class for cached current weather data.
 */
@SuppressLint("NewApi")
public class WeatherDataProvider extends ContentProvider {

    public static String AUTHORITY = "com.lanvira.wx.wxdata";

    public static final String CONTENT_OBSERVER_URI = "content://" + AUTHORITY;
    /**
     * This path matches URI_CURRENT_ALL, which query does not handle, so querying it returns null;
     * only current/<id> reaches the cache logic.
     */
    public static final String CURRENT_CONDITIONS_URI = CONTENT_OBSERVER_URI + "/current";

    //Handle our custom URIs
    final static int URI_CURRENT_ALL = 1;
    final static int URI_CURRENT_ID = 2;
    final static private UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "current", URI_CURRENT_ALL);
        uriMatcher.addURI(AUTHORITY, "current/*", URI_CURRENT_ID);
    }

    /**
     * Column names in enum order, so each WxCols ordinal is that column's index in the cursor; the
     * ordinal-based getters in query rely on this when callers pass a null projection.
     */
    private final static String[] defaultProjection = Util.getNames(WeatherDataProvider.WxCols.values());

    public static final String TAG = "BaronWx:Provider";

    private WeatherDataDbHelper dbHelper;

    private ArrayList<ContentObserver> contentObservers = new ArrayList<ContentObserver>();
    private Object lock = new Object();

    /* (non-Javadoc)
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        // The helper receives this provider as well as the context.
        this.dbHelper = new WeatherDataDbHelper(this, context);

        Log.w(TAG, "WeatherDataProvider created");

        return true;
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    	// Set inside the catch and acted on after it, so the key reset runs once the try block has
    	// fully unwound.
    	boolean invalidAccess = false;
    	String invalidKey = null;
    	String timeZone = null;
    	Cursor result = null;

        SybeMexApplication app = SybeMexApplication.getInstance();
    	BaronWebConnector connector = app.getBaronWebConnector();
    	try {
    		int id;
    		SQLiteDatabase db;
    		double lat;
    		double lon;

	        switch (uriMatcher.match(uri)) {
	        case URI_CURRENT_ID:
	            // A non-numeric id or a missing lat/lon parameter throws here (Double.valueOf on
	            // null throws NullPointerException); the generic catch logs it and the query
	            // returns null.
	            id = Integer.valueOf(uri.getLastPathSegment());
	            lat = Double.valueOf(uri.getQueryParameter("lat"));
	            lon = Double.valueOf(uri.getQueryParameter("lon"));

	            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	            // The id is formatted with %d, so only an integer enters the WHERE clause; the
	            // caller's selection and arguments are ANDed with it by the builder.
	            queryBuilder.appendWhere(String.format("_id = %d", id));
	            queryBuilder.setTables("current");

	            if (projection == null)
	                projection = WeatherDataProvider.defaultProjection;

	            db = dbHelper.getReadableDatabase();
	            result = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

	            // Check for a current result within the last five minutes at the same location
	            boolean cacheHit = false;
	            if (result.moveToFirst()) {
	                double cacheLat = result.getDouble(WeatherDataProvider.WxCols.lat.ordinal());
	                double cacheLon = result.getDouble(WeatherDataProvider.WxCols.lon.ordinal());
	                // The tolerance is one millionth of a degree, the same precision as the %.6f
	                // used in the requests; e.g. 35.1234561 against 35.1234564 differs by 3e-7 and
	                // counts as the same location.
	                if (Math.abs(cacheLat - lat) < 0.000001 && Math.abs(cacheLon - lon) < 0.000001)
	                    cacheHit = true;
	            }

	            if (cacheHit) {
	                long ts = 0;
	                boolean tsHit = false;
	                if (result.moveToFirst()) {
	                    ts = result.getLong(WeatherDataProvider.WxCols.ts.ordinal());
	                    long now = System.currentTimeMillis();
	                    // Fresh means ts lies in [now - 300000 ms, now]; e.g. with now = 1,000,000
	                    // and ts = 800,000 the lower bound is 700,000, so it hits; a ts later than
	                    // now counts as stale.
	                    if (now >= ts && ts >= now - (5 * 60 * 1000))
	                        tsHit = true;
	                }
	                // On a stale row at the same location, the stored tz is reused and the time
	                // zone request is skipped.
	                if (tsHit)
	                    return result;

	                // Same location: reuse the cached time zone
	                timeZone = result.moveToFirst() ? result.getString(WeatherDataProvider.WxCols.tz.ordinal()) : null;
	            } else {
	                // Locale.US keeps the decimal separator a dot whatever the device locale; the
	                // current instant is sent so the offset returned applies to now.
	                String params = String.format(Locale.US, "lat=%1$.6f&lon=%2$.6f&utc=%3$s", lat, lon,
	                        BaronTextProducts.xmlDateTimeFormat.format(new Date()));
	                BaronWebConnector.Request request = new BaronWebConnector.Request("reports/utcoffset/datetime.json");
	                request.setParams(params);
	                BaronTextProducts.UTCOffsetResult utc = connector.fetchJson(request, BaronTextProducts.UTCOffsetResult.class);

	                // Each nested level is checked, because a missing zone name would leave
	                // nothing to build the local calendar from; the IOException ends up in the
	                // generic catch.
	                if (utc == null || utc.utc_offset == null || utc.utc_offset.data == null
	                        || utc.utc_offset.data.zoneinfo_name == null) {
	                    throw new IOException("Invalid UTC query result");
	                }

	                timeZone = utc.utc_offset.data.zoneinfo_name;
	            }

	            // The old cursor is closed before the network fetch and nulled, so the catch block
	            // does not close it a second time.
	            result.close();
	            result = null;

	            // Fetch the nearest METAR report
	            String params = String.format(Locale.US, "lat=%1$.6f&lon=%2$.6f&within_radius=100&max_age=70", lat, lon);
	            BaronWebConnector.Request request = new BaronWebConnector.Request("reports/metar/nearest.json");
	            request.setParams(params);
	            BaronTextProducts.Metar metars = connector.fetchJson(request, BaronTextProducts.Metar.class);

	            if (metars == null  || metars.metars == null || metars.metars.data == null)
	                throw new IOException("Invalid Metar report");
	            BaronTextProducts.Metar.Report wx = metars.metars.data;

	            // The temperature is stored as an already formatted string, so the cached row
	            // keeps the unit setting in force when it was fetched.
	            Util.UnitsConversion units = SybeMexApplication.getInstance().getUseMetric() ? Util.METRIC_UNITS_CONVERSION : Util.ENGLISH_UNITS_CONVERSION;
	            Calendar localTime = Util.parseCalendar(timeZone);
	            Util.MetarWrapper wxWrap = new Util.MetarWrapper(wx, units, localTime);

	            String temp = wxWrap.getTemperature();
	            String wxdesc = wxWrap.getWeather();
	            wxdesc = wxdesc.replace("Thunderstorm", "T'storm");
	            int wxcode = wxWrap.getWeatherCode();
	            wxWrap.getWeatherImages();
	            boolean day = wxWrap.getDaylight();

	            // Keys match WxCols names; day is stored as 1 or 0.
	            ContentValues values = new ContentValues();
	            values.put("_id", id);
	            // This write time is what the five-minute freshness check compares against.
	            values.put("ts", System.currentTimeMillis());
	            values.put("lat", lat);
	            values.put("lon", lon);
	            values.put("tz", timeZone);
	            values.put("tmp", temp);
	            values.put("wxdesc", wxdesc);
	            values.put("wxcode", wxcode);
	            values.put("day", day ? 1 : 0);

	            // SQLite REPLACE inserts the row or, on a conflicting key, replaces the existing
	            // one.
	            db.replace("current", null, values);

	            // The same builder and arguments are run again, so the caller gets the newly
	            // written row in the requested projection.
	            return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

	        default:
	            // No other Uri is supported
	            return null;
	        }
    	} catch (BaronWebConnector.RequestFailedException e) {
	        // Only invalid-key failures set the flag; other request failures fall through and
	        // return null without logging.
	        if (e.invalidAccessKey()) {
	    		invalidAccess = true;
	    		invalidKey = e.getAccessKey();
	        }
    	} catch (Exception e) {
    		Log.e(TAG, "Weather query failed", e);
    		if (result != null)
    		    result.close();
    	}

    	if (invalidAccess)
			app.resetAccessKey(invalidKey);

    	return null;
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    static String getDatabaseName() {
    	return "wxdata.db";
    }

	/**
	 * The declaration order must match the column order that query reads by ordinal; a column
	 * added here also needs the ContentValues in query and the table itself kept in step.
	 */
	public enum WxCols {
	/*0*/ _id,
	/*1*/ ts,
	/*2*/ lat,
	/*3*/ lon,
	/*4*/ tz,
	/*5*/ tmp,
	/*6*/ wxdesc,
	/*7*/ wxcode,
	/*8*/ day
	}
}
