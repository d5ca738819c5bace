package com.bradanor.mobilemet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybemex.bsalerts.bsalerts.NotificationsManager;
import com.flurry.android.FlurryAgent;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Shared static helpers. Several methods reach the application through
 * SybeMexApplication.getInstance(), so they need the application to be running.
 */
public class Util {

    /**
     * Helper to abstract away older APIs in newer SDK
     */
    public static <U> void executeTask(Executor workQueue, AsyncTask<U, ?, ?> task, U... params) {
        // Before API 11 the workQueue argument is ignored and the platform's default execution is
        // used.
        if (Build.VERSION.SDK_INT >= 11) {
            // Run on the given executor
            task.executeOnExecutor(workQueue, params);
        }
        else {
            // executeOnExecutor is unavailable before API 11
            task.execute(params);
        }
    }

    /**
     * An IOException from close is swallowed because callers only want the resource released.
     */
    public static void safeClose(Closeable closer) {
        try {
            closer.close();
        } catch (IOException e) {

        }
    }

    /**
     * BitmapFactory.decodeStream returns null if the raw resource can't be decoded. The stream is
     * closed either way.
     */
    public static Bitmap getImage(Context context, int resource) {
        InputStream input = context.getResources().openRawResource(resource);
        try {
            return BitmapFactory.decodeStream(input);
        } finally {
            safeClose(input);
        }
    }

    /**
     * Puts a space before every character that changes under toLowerCase, so "CurrentConditions"
     * becomes "Current Conditions". A capital at index 0 also gets one, so "MapView" becomes " Map
     * View". Digits and symbols never get a space.
     */
    public static String fromCamelCaseToHumanReadable(String original) {
        String result = original;
        for (int i = 0; i < result.length(); i++) {
            if (result.charAt(i) != result.toLowerCase().charAt(i)) { // Capital letter
                result = result.substring(0, i) + " " + result.substring(i);
                // Steps past the capital that the insert just moved, so it isn't matched again.
                i++;
            }
        }
        return result;
    }

    /**
     * Builds the analytics event "<page>: Page View" from the simple class name. Renaming one of
     * the listed classes silently moves its events to the camel-case fallback label.
     */
    public static void logPageView(Object active) {
        // getName keeps any '$' of a nested class, so "Outer$Inner" reaches the fallback
        // unchanged.
        String []components = active.getClass().getName().split("\\.");
        String className = components[components.length - 1];

        String pageName = null;

        if (className.equals("CurrentConditionsV2")) {
            pageName = "Current Conditions";
        } else if (className.equals("AlertLocationPrefsFragment")) {
            pageName = "Alert Locations";
        } else if (className.equals("AlertPreferencesActivity")) {
            pageName = "Alert Preferences";
        } else if (className.equals("LocationPicker")) {
            pageName = "Alert Location Picker";
        } else if (className.equals("NoticesInboxActivity")) {
            pageName = "Alerts Inbox";
        } else if (className.equals("PlacesChooserActivity")) {
            pageName = "Places Chooser";
        } else if (className.equals("AlertSettingsOtherFragment")) {
            pageName = "Other Alert Settings";
        } else if (className.equals("PrivacyPolicyActivity")) {
            pageName = "Privacy Policy";
        } else if (className.equals("SubmitContentPopup")) {
            pageName = "Submit UGC Content";
        } else if (className.equals("TermsConditionsActivity")) {
            pageName = "Terms of Conditions";
        } else if (className.equals("UserContentSubmissionActivity")) {
            pageName = "UGC Submission Form";
        } else {
            pageName = fromCamelCaseToHumanReadable(className);
        }

        FlurryAgent.logEvent(pageName + ": Page View");
    }

    public static void setIconImage(ImageView iconImage, int resIconId) {
        // Both 0 and -1 mean "no icon". INVISIBLE keeps the view's space in the layout so the
        // neighbouring views don't shift.
        if (resIconId == -1 || resIconId == 0) {
            iconImage.setVisibility(View.INVISIBLE);
        } else {
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setImageResource(resIconId);
        }
    }

    /**
     * Units other than "C" and "K" are returned unchanged. For example 20 C gives 68, and 300 K
     * gives 26.85 C, which is 80.33 F.
     */
    static float toFahrenheit(float value, String units) {
        if (units.equals("C")) {
            value = value * 9.0f / 5.0f;
            value += 32.0f;
        } else if (units.equals("K")) {
            value -= 273.15f;
            value = value * 9.0f / 5.0f;
            value += 32.0f;
        }
        return value;
    }

    public static final String[] dayNames = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
    public static final String[] dirNames = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW", "N" };

    public static final Util$UnitsConversion ENGLISH_UNITS_CONVERSION = new Util$EnglishUnitsConversion();
    public static final Util$UnitsConversion METRIC_UNITS_CONVERSION = new Util$MetricUnitsConversion();

    /**
     * Math.round rounds half up, so 45 gives 50 and -45 gives -40.
     */
    public static float roundToTen(float value) {
        return Math.round(value / 10.0f) * 10.0f;
    }

    //Convert date time formatted correctly.
    static String formatDateTime(Calendar calendar) {
        Context context = SybeMexApplication.getInstance().getApplicationContext();

        return DateFormat.getMediumDateFormat(context).format(calendar.getTime())
                + " " + DateFormat.getTimeFormat(context).format(calendar.getTime());
    }

    static String formatTime(Calendar calendar,
                             boolean includeMinutes, boolean includeTimeZone) {
        Context context = SybeMexApplication.getInstance().getApplicationContext();

        StringBuilder sb = new StringBuilder();

        // A 24-hour clock always shows minutes, whatever includeMinutes says, so 15:05 never shows
        // as a bare "15".
        if (DateFormat.is24HourFormat(context)) {
            sb.append(calendar.get(Calendar.HOUR_OF_DAY));
            includeMinutes = true;
        } else {
            // HOUR reports 12 o'clock as 0
            int hour = calendar.get(Calendar.HOUR);
            sb.append((hour == 0) ? 12 : hour);
        }

        // In 12-hour mode the result is "3 PM" without minutes and "3:05 PM" with them.
        if (includeMinutes) {
            sb.append(String.format(":%02d",
                                    calendar.get(Calendar.MINUTE)));
        }

        if (!DateFormat.is24HourFormat(context)) {
            if (includeMinutes)
                sb.append(' ');
            sb.append(String.format("%s", (calendar.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM"));
        }

        // The zone's short name follows daylight time at the calendar's own instant, not the
        // current one.
        if (includeTimeZone) {
            TimeZone timeZone = calendar.getTimeZone();
            sb.append(' ');
            sb.append(timeZone.getDisplayName(
                    timeZone.inDaylightTime(calendar.getTime()), TimeZone.SHORT));
        }

        return sb.toString();
    }

    //Convert date formatted correctly.
    static String formatDate(Calendar calendar) {
        // Calendar.MONTH is zero-based, hence the +1. The output is month/day/year with no zero
        // padding.
        return String.format("%1$d/%2$d/%3$d",
                             calendar.get(Calendar.MONTH) + 1,
                             calendar.get(Calendar.DATE),
                             calendar.get(Calendar.YEAR)
                             );
    }

    /**
     * Returns this thread's reused Calendar object, updated from dateStr. The returned
     * object is shared, so callers must not keep it.
     *
     * @param dateStr The input string applied to the Calendar object.
     *
     * @return The thread's Calendar object.
     */
    private static final CalendarThreadLocal calendarPool = new CalendarThreadLocal();
    private static String cachedString = null;
    static Calendar parseCalendar(String dateStr) {
        TimeZoneCalendar c = (TimeZoneCalendar)calendarPool.get();
        c.setZoneId(dateStr);
        return c;
    }

    /**
     * EXCLUSIVE_EXCLUSIVE keeps text appended later to sb from inheriting the bold span.
     */
    public static void appendBold(SpannableStringBuilder sb, String message){
        final StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
        int boldStart = sb.length();
        int boldEnd = boldStart + message.length();
        sb.append(message);
        sb.setSpan(bss, boldStart, boldEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    static void logError(Exception e) {
        Log.e("WeatherApp:Util", e.toString());
    }

    /**
     * title and message are string resource ids, not text. The OK button only dismisses the
     * dialog.
     */
    public static Dialog createMessageDialog(Context context, int title, int message) {
        final Dialog dialog = new Dialog(context, R.style.Dialog);

        dialog.setContentView(R.layout.message_popup);
        dialog.setTitle(title);

        TextView messageView = (TextView) dialog.findViewById(R.id.txvMessage);
        messageView.setText(message);

        Button button = (Button) dialog.findViewById(R.id.btnOK);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Returns defaultString when bundle is null or when the key is missing.
     */
    public static String getArgumentString(Bundle bundle,
            String name,
            String defaultString) {
        String value = defaultString;
        if (bundle != null) {
            String possibleValue = bundle.getString(name);
            if (possibleValue != null) {
                value = possibleValue;
            }
        }
        return value;
    }

	private static void showAd(FragmentManager fm, int pageId, int adIndex,
                               boolean forceBanner) {
		String adUnit = null;

        // A pageId outside the configured pages, or a tab with no ad units, shows no ad.
        if (pageId >= 0 && SybeMexApplication.getInstance().config.pages.size() > pageId) {
            final NavTabBase tab = SybeMexApplication.getInstance().config.pages.get(pageId);
            if (tab != null && tab.adUnits.size() > 0) {
                // An adIndex out of range falls back to the tab's last ad unit, so with 3 units an
                // index of 7 uses index 2.
                if (adIndex < 0 || adIndex >= tab.adUnits.size()) {
                    adIndex = tab.adUnits.size() - 1;
                }

                adUnit = tab.adUnits.get(adIndex).adUnitId;
            }
        }

        if (adUnit != null) {
            FragmentTransaction ft = null;
            // Adds the fragment only when the container is empty, so repeated calls don't replace
            // an ad that is already showing.
            if (fm.findFragmentById(R.id.adView) == null) {
                AdViewFragment adView = new AdViewFragment();

                Bundle bundle = new Bundle();
                bundle.putString("unit", adUnit);
                bundle.putBoolean("forceBanner", forceBanner);

                adView.setArguments(bundle);

                ft = fm.beginTransaction();
                ft.replace(R.id.adView, adView);

                ft.commit();
            }
        }
    }

    public static void setupAd(Fragment fragment, View view, int adIndex,
                               boolean compatLayout) {
        Bundle arguments = fragment.getArguments();
        // getInt returns 0 when "page_id" is absent, so such fragments use the first page's ads.
        int pageId = arguments.getInt("page_id");
        FragmentManager fm = fragment.getChildFragmentManager();
        showAd(fm, pageId, adIndex, compatLayout);
    }

    public static void setupAd(Fragment fragment, View view, int adIndex) {
        setupAd(fragment, view, adIndex, false);
    }

    public static void setupAd(Fragment fragment, View view) {
        // Defaults to the first ad unit and the non-compat layout.
        setupAd(fragment, view, 0, false);
    }

    public static void setupAd(ActionBarActivity activity, int pageId, int adIndex,
                               boolean compatLayout) {
        showAd(activity.getSupportFragmentManager(), pageId, adIndex, compatLayout);
    }

    /**
     * Produces a string such as "exactly 480". A mode outside the three cases leaves a leading
     * space, as in " 480".
     */
    public static String describeSpec(int measureSpec) {
        final StringBuilder sb = new StringBuilder();

        String mode = "";
        switch (View.MeasureSpec.getMode(measureSpec)) {
            case View.MeasureSpec.UNSPECIFIED:
                mode = "unspecified";
                break;

            case View.MeasureSpec.AT_MOST:
                mode = "at most";
                break;

            case View.MeasureSpec.EXACTLY:
                mode = "exactly";
                break;
        }

        sb.append(String.format("%1$s %2$d",
                                mode,
                                View.MeasureSpec.getSize(measureSpec)));

        return sb.toString();
    }

    public static boolean checkGoogleMaps(Activity activity,
                                          int status, Util$GooglePlayCheckListener listener) {
        GooglePlayChecker checker = new GooglePlayChecker(activity, status, listener);
        return checker.check();
    }

    public static View showPlacesButton(ActionBarActivity activity) {
        ActionBar bar = activity.getSupportActionBar();
        bar.setCustomView(R.layout.places_button);
        // The mask limits the change to DISPLAY_SHOW_CUSTOM, so the bar's other display flags are
        // kept.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                              ActionBar.DISPLAY_SHOW_CUSTOM);
        return bar.getCustomView();
    }


    public static void hidePlacesButton(ActionBarActivity activity) {
        // Clears only the custom-view flag; the custom view itself stays set on the bar.
        activity.getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Opens a support mail with device details appended to the body. Each missing value gets a
     * placeholder so the format string never receives null.
     */
    public static void emailSupport(Activity activityContext) {
        String appVersion = "Unknown";
        try {
            PackageInfo appInfo = activityContext.getPackageManager().getPackageInfo(activityContext.getPackageName(), 0);
            appVersion = appInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {}

        String sdkVersion = Integer.toString(android.os.Build.VERSION.SDK_INT);

        String apid;
        SybeMexApplication app = SybeMexApplication.getInstance();

        app.getPrefsDatabase().getAlertCredentials(
                activityContext.getString(R.string.alert_locations_url),
                activityContext.getString(R.string.time_zones_url));

        apid = NotificationsManager.getInstance(activityContext).getDeviceToken();
        if(apid == null)
            apid = "undefined";

        String saftnetId = NotificationsManager.getInstance(activityContext).getSubscriptionId();
        if(saftnetId == null)
            saftnetId = "";

        Pair<String, String> authData = app.getPrefsDatabase().getAuth(
                activityContext.getString(R.string.alert_locations_url),
                activityContext.getString(R.string.time_zones_url));
        if( authData == null || authData.first == null)
            authData = new Pair<String, String>("Unknown",null);

        // Locale.US keeps the numbers in the body in ASCII digits whatever the device locale.
        String content = String.format(Locale.US, "\n\n---\nSDK version: %1$s\nApp version: %2$s\nUser ID: %3$s\nSAF-T-Net ID: %4$s\nAPID: %5$s\n", sdkVersion, appVersion, authData.first, saftnetId, apid);

        String toEmailAddress = String.format(Locale.US, "mailto:%1$s", activityContext.getString(R.string.support_email));
        // ACTION_SENDTO with a mailto: URI limits the chooser to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.setData(Uri.parse(toEmailAddress));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Service Request for Android");
        intent.putExtra(Intent.EXTRA_TEXT, content);

        activityContext.startActivity(Intent.createChooser(intent, "Email Support"));
    }

    /**
     * Returns each element's toString in array order. An empty array gives an empty array.
     */
    public static String [] getNames(Object []enumClasses){
        String [] names = new String[enumClasses.length];
        for(int i =0; i < enumClasses.length; i++){
            names[i] = enumClasses[i].toString();
        }
        return names;
    }

    /**
     * Detaches the view so it can be added to another parent. A parent that is not a ViewGroup is
     * left alone.
     */
    public static void yankFromParent(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    /**
     * Performs a blocking HTTP request, so it must run off the main thread. The stored ETag and
     * Last-Modified values turn this into a conditional GET that returns 304 when nothing has
     * changed.
     */
    static void checkForUpdate(Context context, String address, String file, String eTagKey) {
        try {
            URI uri = URI.create(address);
            DefaultHttpClient client = new DefaultHttpClient();
            SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE );

            String eTag = prefs.getString(eTagKey+".etag", "");
            String lastModified = prefs.getString( eTagKey + ".modified", "");
            HttpGet request = new HttpGet(uri);

            SharedPreferences.Editor editor = prefs.edit();

            Log.d("WeatherApp:Util", "Checking updates");
            if (eTag.length() != 0) {
                Log.d("WeatherApp:Util", String.format("ETag was set, adding to header %s", eTag));
                request.addHeader("If-None-Match", eTag);
            }
            if (lastModified.length() != 0){
                Log.d("WeatherApp:Util", String.format("Last-Modified was set, adding to header %s", lastModified));
                request.addHeader("If-Modified-Since", lastModified);
            }

            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 304){
                Log.d("WeatherApp:Util", "Content wasn't changed");
            } else if (response.getStatusLine().getStatusCode() == 200){
                Log.d("WeatherApp:Util", "Found Update");
                // The body is written to a temporary file first, so a failed download never
                // replaces the existing file.
                String tempFile = file + ".tmp";
                FileOutputStream output = context.openFileOutput(tempFile, Context.MODE_PRIVATE);
                response.getEntity().writeTo(output);
                output.close();
                File tempFileReference = context.getFileStreamPath(tempFile);
                File finalFileReference = context.getFileStreamPath(file);
                finalFileReference.delete();
                tempFileReference.renameTo(finalFileReference);

                Header newLastModified = response.getLastHeader("Last-Modified");
                Header newETag = response.getLastHeader("Etag");
                // Missing validators are removed rather than kept, so the next request doesn't
                // send stale ones.
                if (newETag != null){
                    editor.putString(eTagKey + ".etag", newETag.getValue());
                } else
                {
                    editor.remove(eTagKey + ".etag");
                }

                if (newLastModified != null){
                    editor.putString(eTagKey + ".modified", newLastModified.getValue());
                } else
                {
                    editor.remove(eTagKey + ".modified");
                }
            }

            // The timestamp is written for every response that doesn't throw, including statuses
            // other than 200 and 304.
            editor.putLong(eTagKey+".LastUpdate", System.currentTimeMillis());
            editor.commit();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * title, byline and html are inserted without escaping, so callers must pass markup they
     * intend to render.
     */
    static String buildHtmlHeader(String title, String byline, String html)
    {
        StringBuilder content = new StringBuilder();

        content.append("<h2>");
        content.append(title);
        content.append("</h2>");

        if (byline != null)
        {
            content.append("<ul class=\"byline\"><li>");
            content.append(byline);
            content.append("</li></ul>");
        }

        content.append(html);

        return content.toString();
    }

    // Gets a unique integer code for a particular date that can be used to compare if two dates
    // are on the same day. This is NOT the same as getting the Julian day code of a given date!
    public static int getDateCode(java.util.Date date)
    {
        // 86,400,000 ms per day, counted in UTC, so two local times on the same local date can get
        // different codes near midnight.
        long day = 1000 /*ms*/ * 60 /*s*/ * 60 /*m*/ * 24 /*h*/;
        return (int)(date.getTime() / day);
    }

    public static java.util.Date getDateFromCode(int dateCode)
    {
        final long msInDay = 1000 /*ms*/ * 60 /*s*/ * 60 /*m*/ * 24 /*h*/;
        // Returns noon UTC of that day. Any zone within 12 hours of UTC therefore sees the same
        // calendar date, and getDateCode gives dateCode back.
        return new java.util.Date((msInDay * dateCode) + (msInDay / 2));
    }
}
