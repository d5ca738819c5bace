/*
 * Keeps one in-memory object per home-screen weather widget, restored from per-widget shared
 * preferences, and redraws each widget from the current-conditions row of the app's weather
 * content provider. The static methods drive it: updateAll matches the registry against the widget
 * ids the system reports, activating unknown ids and dropping missing ones, setLocationPrefs
 * applies and stores a newly configured location, and close forgets deleted widgets. requestUpdate
 * either queries conditions directly or first reverse geocodes the device's current fix and
 * continues in setReverseGeocodeAddress. The query runs on the shared app executor, and the
 * RemoteViews are built and pushed in onPostExecute on the main thread.
 */
package com.bradanor.mobilemet;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class WeatherWidget implements WeatherWidgetReverseGeocoderListener {
	// contentResolver columns
	static final int timeZoneColumn = WeatherDataProvider.WxCols.tz.ordinal();
    static final int tempColumn = WeatherDataProvider.WxCols.tmp.ordinal();
    static final int descColumn = WeatherDataProvider.WxCols.wxdesc.ordinal();
    static final int codeColumn = WeatherDataProvider.WxCols.wxcode.ordinal();
    static final int dayColumn = WeatherDataProvider.WxCols.day.ordinal();

    private final DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());

    /**
     * Recreated at the start of every fetch result, before either the data branch or the message
     * branch fills it.
     */
    RemoteViews views;
	final AppWidgetManager widgetManager;
	final int widgetId;
	/**
	 * 0 means no location is configured and suppresses updates; -1 means follow the device's
	 * current location; any other value goes into the conditions URL path.
	 */
	private int locationId;
    private double latitude, longitude;
    private String locationName;
	private int updateCount = 0;
    private int backgroundColor;
    private boolean closed = false, useCurrentLocation = false, seenInUpdate;
    private final SharedPreferences prefs;

    /**
     * Time of the last fetch that returned a row; null until the first success, which lets the
     * no-data message show at once.
     */
    Date lastUpdated = null;

    // State that is shared across all instances of this widget.
    private static HashMap<Integer, WeatherWidget> widgets = new HashMap<Integer, WeatherWidget>();
    private static boolean initialized = false;

    private ScheduledThreadPoolExecutor executor;
    ContentResolver resolver;
    Bitmap backgroundBitmap;
    private SybeMexApplication app;
    
    /**
     * Each preference key carries the widget id as a suffix, so widget 17 reads ID17, lat17,
     * lon17, name17 and backgroundColor17. Coordinates are stored as integer millionths of a
     * degree, so a stored 45123456 becomes 45.123456. A missing ID gives 0, which leaves the
     * widget idle until it is configured.
     */
    private WeatherWidget(Context context, int appWidgetId, AppWidgetManager widgetManager) {
        this.locationId = 0;
        this.backgroundColor = WidgetConfigActivity.INITIAL_COLOR;
        this.seenInUpdate = false;

    	this.widgetManager = widgetManager;
    	this.widgetId = appWidgetId;
        prefs = context.getSharedPreferences("WeatherWidget", 0);
        String id = String.valueOf(widgetId);
        locationId = prefs.getInt("ID" + id, 0);
        useCurrentLocation = locationId == -1;
        latitude = prefs.getInt("lat" + id, 0) * 1e-6;
        longitude = prefs.getInt("lon" + id, 0) * 1e-6;
        locationName = prefs.getString("name" + id, "");
        backgroundColor = prefs.getInt("backgroundColor" + id, WidgetConfigActivity.INITIAL_COLOR);
        backgroundBitmap = createBackground(context);
        app = SybeMexApplication.getInstance();
        executor = app.getExecutor();
		resolver = context.getContentResolver();
    }

    /**
     * Persists the color synchronously with commit; the background bitmap is only redrawn on the
     * next fetch result, where createBackground runs again.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("backgroundColor" + String.valueOf(widgetId), backgroundColor);
        editor.commit();
    }

    /**
     * Creates and registers a widget that is not known yet, then requests its first update.
     */
    private static void activate(Context context, int appWidgetId, AppWidgetManager widgetManager) {
        // Only unknown ids are activated, so repeated calls for an existing widget do nothing,
        // including re-arming the alarm.
        if (widgets.get(appWidgetId) == null) {
            Log.i("BaronWx:Widget", String.format("Activating widget %d", appWidgetId));

            AppWidgetProviderInfo info = widgetManager.getAppWidgetInfo(appWidgetId);
            if (info == null) {
                Log.e("BaronWx:Widget", "Widget has no info");
            } else {
                Log.i("BaronWx:Widget", String.format("Configured update period: %d", info.updatePeriodMillis));
            }

            // This first update works from whatever was restored from preferences, so an
            // unconfigured widget (ID 0) fetches nothing yet.
            WeatherWidget widget = new WeatherWidget(context, appWidgetId, widgetManager);
            widgets.put(appWidgetId, widget);
            widget.requestUpdate(context);
            
            // Re-armed each time a new widget is activated; updateAll cancels it once the system
            // reports no widget ids.
            WidgetUpdateTimer.setAlarm(context);
        }
	}

    public static synchronized void setLocationPrefs(Context context, int appWidgetId, int locationId, double latitude, double longitude, String locationName, int backgroundColor) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // For a widget not yet registered, this already runs an update from the stored preferences
        // before the new location below is applied.
        activate(context, appWidgetId, widgetManager);
        WeatherWidget widget = widgets.get(appWidgetId);
        if (widget != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The color applied comes from the app's default preferences under color_2, falling
            // back to the initial color.
            int defaultColor = prefs.getInt("color_2", WidgetConfigActivity.INITIAL_COLOR);

            widget.setBackgroundColor(defaultColor);

            // -1 selects the device's current location
            widget.useCurrentLocation = false;
            if(locationId == -1){
                widget.useCurrentLocation = true;
            }

            widget.locationId = locationId;
            widget.latitude = latitude;
            widget.longitude = longitude;
            widget.locationName = locationName;

            // The fields are set first so this update queries the new location; the preference
            // writes after it let a later instance created by activate restore the same settings.
            widget.requestUpdate(context);

            // Set preferences based on widget id
            SharedPreferences.Editor editor = widget.prefs.edit();
            String id = String.valueOf(widget.widgetId);
            editor.putInt("ID" + id, locationId);
            // Truncates toward zero: 45.1234567 is saved as 45123456 and restored as 45.123456.
            editor.putInt("lat" + id, (int) (latitude * 1E6));
            editor.putInt("lon" + id, (int) (longitude * 1E6));
            editor.putString("name" + id, locationName);
            editor.commit();
        }

    }

	/**
	 * Marks each listed widget closed and drops it from the registry; ids that were never
	 * registered are ignored. The update alarm is left armed here.
	 */
	public static synchronized void close(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            WeatherWidget widget = widgets.get(appWidgetId);
            if (widget != null) {
                widget.closed = true;
                widgets.remove(appWidgetId);
            }
        }
	}

    /**
     * Records the time that WeatherWidgetProvider.shouldUpdateIfScreenIsOff measures against; the
     * three-argument form called from onUpdate does not record it.
     */
    public static synchronized void updateAll(Context context) {
        WeatherWidgetProvider.setTimeSinceLastUpdate(new Date());
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetProvider.class));
        updateAll(context, widgetManager, appWidgetIds);
    }
	
    public static synchronized void updateAll(Context context, AppWidgetManager widgetManager, int[] appWidgetIds) {
        // Clear the "seen" flag in our managed widgets
        for (WeatherWidget widget : widgets.values()) {
            widget.seenInUpdate = false;
        }

        // If there aren't any, then we shouldn't be at all
        if (appWidgetIds.length == 0) {
            WidgetUpdateTimer.cancelAlarm(context);
        } else {
            // Both activate and requestUpdate set seenInUpdate, so after this loop only widgets
            // absent from appWidgetIds still carry false.
            for (int widgetId : appWidgetIds) {
                WeatherWidget widget = widgets.get(widgetId);
                if (widget == null) {
                    // This is a widget we didn't know existed. Activate it.
                    activate(context, widgetId, widgetManager);
                } else {
                    // Known widget. Request update.
                    widget.requestUpdate(context);
                }
            }
        }

        // We need to remove any widgets that have been removed
        for (Iterator<WeatherWidget> iterator = widgets.values().iterator(); iterator.hasNext();) {
            WeatherWidget widget = iterator.next();
            if (!widget.seenInUpdate) {
                // Widget has been deleted. Cancel update requests.
                widget.closed = true;
                iterator.remove();
            }
        }
    }

    /**
     * Marks the widget as seen for updateAll's sweep. For -1 the fetch continues in
     * setReverseGeocodeAddress once an address is found, and without a current fix the widget
     * keeps its previous display.
     */
    private void requestUpdate(Context context) {
        seenInUpdate = true;
        if (locationId != 0) {
            // See if we should use the current GPS location instead
            if (useCurrentLocation) {
                Location currentLocation = WidgetConfigActivity.getCurrentLocation(context);
                if (currentLocation  != null) {
                	WeatherWidgetReverseGeocoderManager.getAddressFromLocation(currentLocation, context, this);
                }
            } else {
                fetchConditions(context);
            }
        }
    }

    private void fetchConditions(final Context context) {
		Locale locale = Locale.US;
		// Formatted with Locale.US so coordinates use a dot: locationId 42 at 45.5, -93.25 gives
		// CURRENT_CONDITIONS_URI/42?lat=45.500000&lon=-93.250000.
		final String url = String.format(locale, "%s/%d?lat=%.6f&lon=%.6f",
				WeatherDataProvider.CURRENT_CONDITIONS_URI, locationId, latitude, longitude);
        // Captured now so the label matches this request even if setReverseGeocodeAddress changes
        // the field before the result arrives.
        final String locationName = this.locationName;

        Util.executeTask(executor, new AsyncTask<Void, Void, Cursor>() {
        	
            @Override
            protected Cursor doInBackground(Void... unused) {
        		Uri uri = Uri.parse(url);
                return resolver.query(uri, null, null, null, null);
            }

            @Override
            protected void onPostExecute(Cursor c) {
                try {
                    views = new RemoteViews(context.getPackageName(), R.layout.widgetfortyfour);
                    backgroundBitmap = createBackground(context);
                    views.setImageViewBitmap(R.id.widget_background, backgroundBitmap);
                    // A cursor with no first row counts as no data, the same as a null cursor.
                    if (c != null && c.moveToFirst()) {
                        lastUpdated = new Date();
                        views.setViewVisibility(R.id.widget_desc, View.VISIBLE);
                        views.setViewVisibility(R.id.widget_tmp_f, View.VISIBLE);
                        views.setViewVisibility(R.id.widget_icon, View.VISIBLE);
                        views.setViewVisibility(R.id.widget_location, View.VISIBLE);

                        String tmp = c.getString(tempColumn);
                        String desc = c.getString(descColumn);
                        int code = c.getInt(codeColumn);
                        boolean day = c.getInt(dayColumn) != 0;
                        String time = c.getString(timeZoneColumn);

                        WeatherImageLookupTable.WeatherImageIds ids = WeatherImageLookupTable.get(code);
                        // Day picks the dayInverse image and night the nightStandard one; an id of
                        // -1 from the lookup table hides the icon.
                        int iconId = day ? ids.dayInverse : ids.nightStandard;
            			Calendar localtime = Util.parseCalendar(time);
                        localtime.setTime(new Date());

                        Util.formatTime(localtime, true, false);
                        String timeString = String.format(Locale.US, "%s", locationName);

                        views.setTextViewText(R.id.widget_tmp_f, tmp);
                        views.setTextViewText(R.id.widget_desc, desc);
                        if (iconId != -1) {
                            views.setImageViewResource(R.id.widget_icon, iconId);
                            views.setViewVisibility(R.id.widget_icon, View.VISIBLE);
                        } else {
                            views.setViewVisibility(R.id.widget_icon, View.INVISIBLE);
                        }

                        views.setTextViewText(R.id.widget_location, timeString);

                        Intent landingPageIntent = new Intent(context, LandingPageActivity.class);
                        landingPageIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        landingPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        landingPageIntent.setData(Uri.parse(landingPageIntent.toUri(Intent.URI_INTENT_SCHEME))); // Makes the intent unique per widget
                        // PendingIntent matching ignores extras, so without the per-widget data
                        // URI all widgets would share one PendingIntent and FLAG_UPDATE_CURRENT
                        // would overwrite its widget id extra.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, landingPageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        views.setOnClickPendingIntent(R.id.widget_background, pendingIntent);

                        views.setViewVisibility(R.id.widget_message, View.INVISIBLE);

                        widgetManager.updateAppWidget(widgetId, views);
                        
                    }
                    // Wait two hours before showing the message
                    else if(lastUpdated == null || ((((new Date().getTime() - lastUpdated.getTime()) / 1000.0) >= (60 * 120)))) {
                        views.setViewVisibility(R.id.widget_message, View.VISIBLE);
                        views.setViewVisibility(R.id.widget_desc, View.INVISIBLE);
                        views.setViewVisibility(R.id.widget_tmp_f, View.INVISIBLE);
                        views.setViewVisibility(R.id.widget_icon, View.INVISIBLE);
                        views.setViewVisibility(R.id.widget_location, View.INVISIBLE);
                        widgetManager.updateAppWidget(widgetId, views);
                    }
                } finally {
                    // Closes the cursor on every path, including when building the views throws.
                    if (c != null) c.close();
                }
			}
		});
	}

	/**
	 * Draws the backdrop at the dimension-resource size: a vertical gradient from a lighter, fully
	 * opaque version of backgroundColor at the top to backgroundColor itself at the bottom, in a
	 * rectangle with 13-pixel corners, overlaid with the widget_background drawable stretched to
	 * fill it.
	 */
	final Bitmap createBackground(Context context) {
		Resources res = context.getResources();
        
		int w = res.getDimensionPixelSize(R.dimen.widget_width);
        int h = res.getDimensionPixelSize(R.dimen.widget_height);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setColor(backgroundColor);			
        RectF rect = new RectF(0, 0, w, h);
        int color = backgroundColor;
        
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        double brighten = 0.2;
        // Raises the HSV value by 0.2 and caps it at 1, so 0.5 becomes 0.7 and 0.9 becomes 1.0;
        // hue and saturation stay the same.
        hsv[2] += brighten;
        if (hsv[2] > 1)
        	hsv[2] = 1;
        int color2 = Color.HSVToColor(255, hsv);
        
        Shader gradient = new LinearGradient(w / 2, 0, w / 2, h, color2, color, Shader.TileMode.CLAMP); 
        paint.setShader(gradient);
        canvas.drawRoundRect(rect, 13f, 13f, paint);

		Drawable baronWxFaded = res.getDrawable(R.drawable.widget_background); 
		baronWxFaded.setBounds(0, 0, w, h);
		baronWxFaded.draw(canvas);
        return bitmap;
	}

	@Override
	public void setReverseGeocodeAddress(Address address, Location currentLocation, Context context) {
		// Called once the address lookup finishes; a null address gives the label Current
		// Location. The fix's coordinates replace the in-memory ones only and are not written to
		// preferences.
		double longitude = currentLocation.getLongitude();
		double latitude = currentLocation.getLatitude();
    	String locationName = address != null ? address.getLocality() : "Current Location";
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationName = locationName;
        fetchConditions(context);
	}

}
