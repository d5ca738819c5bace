/*
 * Gathers the app's static helpers: turning weather report values into display text, date and time
 * formatting, ad and action-bar setup, the support email, conditional download of update files,
 * saving a Bundle in SharedPreferences, and a bounded task queue. Report wrappers such as
 * MetarWrapper pass each raw value through shared helpers (isMissing, windText, temperatureText)
 * and then through a UnitsConversion, which turns a value in its source unit into English or
 * metric text. BundleSerializer and BundleDeserializer must use the same prefix, and they agree on
 * type tags through ValueType.
 */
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
import com.bradanor.webapi.BaronTextProducts;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
import android.annotation.SuppressLint;
import java.util.Set;

/**
 * Shared static helpers. Several methods reach the application through
 * SybeMexApplication.getInstance(), so they need the application to be running.
 */
public class Util {

    /**
     * Helper to abstract away older APIs in newer SDK
     */
    public static <U> void executeTask(Executor workQueue, AsyncTask<U, ?, ?> task, U... params) {
        // On API 11 and later the task runs on workQueue. On older platforms execute() is used and
        // workQueue is ignored, so ordering and concurrency follow AsyncTask's default for that
        // platform.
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
     * Any IOException from close is swallowed, so a failed close never reaches the caller. A null
     * closer throws NullPointerException.
     */
    public static void safeClose(Closeable closer) {
        try {
            closer.close();
        } catch (IOException e) {

        }
    }

    /**
     * BitmapFactory returns null when the resource can't be decoded. The finally block closes the
     * stream even if decoding throws.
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
     * Inserts a space before each character whose lowercase form differs, walking the growing
     * string. After an insert, i++ plus the loop step moves past the capital that just shifted
     * right. Example: "AlertMap" gives " Alert Map", with a leading space because the first letter
     * is a capital too. Digits and other non-letters are left alone.
     */
    public static String fromCamelCaseToHumanReadable(String original) {
        String result = original;
        for (int i = 0; i < result.length(); i++) {
            if (result.charAt(i) != result.toLowerCase().charAt(i)) { // Capital letter
                result = result.substring(0, i) + " " + result.substring(i);
                i++;
            }
        }
        return result;
    }

    /**
     * The page name comes from the part of the runtime class name after its last dot. Known
     * screens map to fixed names, and any other name is split at its capitals. Example:
     * CurrentConditionsV2 logs "Current Conditions: Page View" to Flurry.
     */
    public static void logPageView(Object active) {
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

    /**
     * Both -1 and 0 mean no icon. INVISIBLE rather than GONE keeps the image's space in the
     * layout, so neighbouring views don't shift.
     */
    public static void setIconImage(ImageView iconImage, int resIconId) {
        if (resIconId == -1 || resIconId == 0) {
            iconImage.setVisibility(View.INVISIBLE);
        } else {
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setImageResource(resIconId);
        }
    }

    /**
     * Only the exact strings "C" and "K" are converted. Any other units string, "F" included,
     * returns the value unchanged. Examples: 100 C gives 212, and 300 K gives 26.85 C and then
     * 80.33 F.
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

    /**
     * Index 0 is Sunday. Calendar.DAY_OF_WEEK runs from 1 (SUNDAY) to 7, so subtract one before
     * indexing here.
     */
    public static final String[] dayNames = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
    /**
     * Sixteen compass points 22.5 degrees apart, plus a second "N" at index 16, so a bearing that
     * rounds up to 360 still finds an entry; see windText.
     */
    public static final String[] dirNames = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW", "N" };

    /**
     * Shared converters with no fields. The report wrappers fall back to ENGLISH_UNITS_CONVERSION
     * when given null.
     */
    public static final Util.UnitsConversion ENGLISH_UNITS_CONVERSION = new Util.EnglishUnitsConversion();
    public static final Util.UnitsConversion METRIC_UNITS_CONVERSION = new Util.MetricUnitsConversion();

    /**
     * Math.round rounds halves toward positive infinity: 34 gives 30, 35 gives 40, and -35 gives
     * -30 because Math.round(-3.5f) is -3.
     */
    public static float roundToTen(float value) {
        return Math.round(value / 10.0f) * 10.0f;
    }

    //Convert date time formatted correctly.
    static String formatDateTime(Calendar calendar) {
        // Follows the user's locale and 12/24-hour setting: the medium date, a space, then the
        // short time.
        Context context = SybeMexApplication.getInstance().getApplicationContext();

        return DateFormat.getMediumDateFormat(context).format(calendar.getTime())
                + " " + DateFormat.getTimeFormat(context).format(calendar.getTime());
    }

    static String formatTime(Calendar calendar,
                             boolean includeMinutes, boolean includeTimeZone) {
        Context context = SybeMexApplication.getInstance().getApplicationContext();

        StringBuilder sb = new StringBuilder();

        // In 24-hour mode includeMinutes is forced true whatever the caller passed, no AM/PM is
        // added, and the hour is not zero-padded, so 9:05 prints "9:05".
        if (DateFormat.is24HourFormat(context)) {
            sb.append(calendar.get(Calendar.HOUR_OF_DAY));
            includeMinutes = true;
        } else {
            // HOUR reports 12 o'clock as 0
            int hour = calendar.get(Calendar.HOUR);
            sb.append((hour == 0) ? 12 : hour);
        }

        if (includeMinutes) {
            sb.append(String.format(":%02d",
                                    calendar.get(Calendar.MINUTE)));
        }

        // The space before AM/PM appears only after minutes: 2:05 PM gives "2:05 PM" with minutes
        // and "2PM" without.
        if (!DateFormat.is24HourFormat(context)) {
            if (includeMinutes)
                sb.append(' ');
            sb.append(String.format("%s", (calendar.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM"));
        }

        // The zone's short name follows the daylight-time flag at the calendar's own instant, so
        // the same zone prints different names in summer and winter.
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
        // Always month/day/year without padding, whatever the locale. Calendar.MONTH is
        // zero-based, hence the +1, so January's 0 prints as 1.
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
    /**
     * The cast needs the pool to hold TimeZoneCalendar instances; anything else throws
     * ClassCastException. dateStr goes to setZoneId as it is.
     */
    static Calendar parseCalendar(String dateStr) {
        TimeZoneCalendar c = (TimeZoneCalendar)calendarPool.get();
        c.setZoneId(dateStr);
        return c;
    }

    /**
     * The span covers exactly the appended text. With sb holding "Wind: " (length 6) and message
     * "Calm", bold runs from 6 to 10. SPAN_EXCLUSIVE_EXCLUSIVE stops text appended later at either
     * edge from picking up the bold.
     */
    public static void appendBold(SpannableStringBuilder sb, String message){
        final StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
        int boldStart = sb.length();
        int boldEnd = boldStart + message.length();
        sb.append(message);
        sb.setSpan(bss, boldStart, boldEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Logs only the exception's toString under the Util tag; the stack trace is not written.
     */
    static void logError(Exception e) {
        Log.e("WeatherApp:Util", e.toString());
    }

    /**
     * title and message are string resource ids. The OK button dismisses the dialog, but the
     * caller must still call show().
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
     * Falls back to defaultString when the bundle is null, the key is absent, or Bundle.getString
     * gives null (as it does for a non-String value). An empty string stored under name counts as
     * present and is returned.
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

	/**
	 * pageId must index config.pages. An adIndex outside the tab's adUnits is clamped to the last
	 * unit: with three units, adIndex 5 and -1 both pick index 2. A page without units, or an
	 * unknown pageId, shows no ad.
	 */
	private static void showAd(FragmentManager fm, int pageId, int adIndex,
                               boolean forceBanner) {
		String adUnit = null;

        if (pageId >= 0 && SybeMexApplication.getInstance().config.pages.size() > pageId) {
            final NavTabBase tab = SybeMexApplication.getInstance().config.pages.get(pageId);
            if (tab != null && tab.adUnits.size() > 0) {
                if (adIndex < 0 || adIndex >= tab.adUnits.size()) {
                    adIndex = tab.adUnits.size() - 1;
                }

                adUnit = tab.adUnits.get(adIndex).adUnitId;
            }
        }

        if (adUnit != null) {
            FragmentTransaction ft = null;
            // An ad fragment already in R.id.adView is kept, even if its unit differs, so repeated
            // setup calls add at most one AdViewFragment.
            if (fm.findFragmentById(R.id.adView) == null) {
                AdViewFragment adView = new AdViewFragment();

                // The unit and forceBanner travel as fragment arguments, which the framework keeps
                // when it recreates the fragment.
                Bundle bundle = new Bundle();
                bundle.putString("unit", adUnit);
                bundle.putBoolean("forceBanner", forceBanner);

                adView.setArguments(bundle);

                ft = fm.beginTransaction();
                ft.replace(R.id.adView, adView);

                // commit schedules the transaction on the main thread instead of running it at
                // once.
                ft.commit();
            }
        }
    }

    /**
     * The fragment's arguments must be non-null. A missing "page_id" reads as 0, the first page.
     * The child fragment manager puts the ad inside the fragment's own layout, and compatLayout is
     * passed on as forceBanner.
     */
    public static void setupAd(Fragment fragment, View view, int adIndex,
                               boolean compatLayout) {
        Bundle arguments = fragment.getArguments();
        int pageId = arguments.getInt("page_id");
        FragmentManager fm = fragment.getChildFragmentManager();
        showAd(fm, pageId, adIndex, compatLayout);
    }

    /**
     * Same as the four-argument form with compatLayout false.
     */
    public static void setupAd(Fragment fragment, View view, int adIndex) {
        setupAd(fragment, view, adIndex, false);
    }

    /**
     * Shows the page's first ad unit (index 0) without forcing a banner.
     */
    public static void setupAd(Fragment fragment, View view) {
        setupAd(fragment, view, 0, false);
    }

    /**
     * Here the caller gives the pageId directly, and the ad goes into the activity's own fragment
     * manager.
     */
    public static void setupAd(ActionBarActivity activity, int pageId, int adIndex,
                               boolean compatLayout) {
        showAd(activity.getSupportFragmentManager(), pageId, adIndex, compatLayout);
    }

    /**
     * Renders a MeasureSpec for logging as mode and size; an AT_MOST spec of 320 gives "at most
     * 320".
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

    /**
     * GooglePlayChecker receives the status and the listener, and the result is whatever its
     * isAvailable reports.
     */
    public static boolean checkGoogleMaps(Activity activity,
                                          int status, Util.GooglePlayCheckListener listener) {
        GooglePlayChecker checker = new GooglePlayChecker(activity, status, listener);
        return checker.isAvailable();
    }

    /**
     * The mask limits the change to DISPLAY_SHOW_CUSTOM and leaves the other display options as
     * they were. The returned view is the inflated places_button layout.
     */
    public static View showPlacesButton(ActionBarActivity activity) {
        ActionBar bar = activity.getSupportActionBar();
        bar.setCustomView(R.layout.places_button);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                              ActionBar.DISPLAY_SHOW_CUSTOM);
        return bar.getCustomView();
    }


    /**
     * Clears only the DISPLAY_SHOW_CUSTOM bit, so the other display options are untouched.
     */
    public static void hidePlacesButton(ActionBarActivity activity) {
        activity.getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Builds a support email whose body starts with blank lines and a "---" separator, followed by
     * the SDK level, app version, user ID, subscription ID and device token. A missing version,
     * user ID, subscription ID or token is replaced by "Unknown", "Unknown", "" or "undefined".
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

        // Locale.US keeps the number formatting the same whatever the device locale.
        String content = String.format(Locale.US, "\n\n---\nSDK version: %1$s\nApp version: %2$s\nUser ID: %3$s\nSAF-T-Net ID: %4$s\nAPID: %5$s\n", sdkVersion, appVersion, authData.first, saftnetId, apid);

        String toEmailAddress = String.format(Locale.US, "mailto:%1$s", activityContext.getString(R.string.support_email));
        // ACTION_SENDTO with a mailto: URI goes to email apps. createChooser shows the picker
        // every time instead of using a saved default.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.setData(Uri.parse(toEmailAddress));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Service Request for Android");
        intent.putExtra(Intent.EXTRA_TEXT, content);

        activityContext.startActivity(Intent.createChooser(intent, "Email Support"));
    }

    /**
     * Calls toString on each element, so enum constants give their names unless the enum overrides
     * toString. A null element throws NullPointerException.
     */
    public static String [] getNames(Object []enumClasses){
        String [] names = new String[enumClasses.length];
        for(int i =0; i < enumClasses.length; i++){
            names[i] = enumClasses[i].toString();
        }
        return names;
    }

    /**
     * Detaches a view from its ViewGroup parent so it can be added elsewhere; ViewGroup.addView
     * throws IllegalStateException for a view that still has a parent. A null view, or a parent
     * that isn't a ViewGroup, is left alone.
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
     * Sends a conditional HTTP GET and keeps the response body in the app-private file named file.
     * Preferences under eTagKey remember the validators: for key "radar" they are "radar.etag",
     * "radar.modified" and "radar.LastUpdate". The request blocks on the network, so call it off
     * the main thread.
     */
    static void checkForUpdate(Context context, String address, String file, String eTagKey) {
        try {
            // address must be a valid URI. Otherwise URI.create throws IllegalArgumentException,
            // which neither catch clause below covers.
            URI uri = URI.create(address);
            DefaultHttpClient client = new DefaultHttpClient();
            SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE );

            String eTag = prefs.getString(eTagKey+".etag", "");
            String lastModified = prefs.getString( eTagKey + ".modified", "");
            HttpGet request = new HttpGet(uri);

            SharedPreferences.Editor editor = prefs.edit();

            Log.d("WeatherApp:Util", "Checking updates");
            // The saved ETag and Last-Modified go back as If-None-Match and If-Modified-Since, so
            // an unchanged file can come back as 304 with no body. The first run sends neither
            // header.
            if (eTag.length() != 0) {
                Log.d("WeatherApp:Util", String.format("ETag was set, adding to header %s", eTag));
                request.addHeader("If-None-Match", eTag);
            }
            if (lastModified.length() != 0){
                Log.d("WeatherApp:Util", String.format("Last-Modified was set, adding to header %s", lastModified));
                request.addHeader("If-Modified-Since", lastModified);
            }

            HttpResponse response = client.execute(request);
            // A 304 leaves the file and its validators as they are. Any status other than 304 or
            // 200 is handled the same way, apart from the LastUpdate stamp below.
            if (response.getStatusLine().getStatusCode() == 304){
                Log.d("WeatherApp:Util", "Content wasn't changed");
            } else if (response.getStatusLine().getStatusCode() == 200){
                Log.d("WeatherApp:Util", "Found Update");
                // The body is written to file + ".tmp" first. The old file is deleted and the temp
                // file renamed only after the write finished, so a download that fails partway
                // leaves the previous file in place.
                String tempFile = file + ".tmp";
                FileOutputStream output = context.openFileOutput(tempFile, Context.MODE_PRIVATE);
                response.getEntity().writeTo(output);
                output.close();
                File tempFileReference = context.getFileStreamPath(tempFile);
                File finalFileReference = context.getFileStreamPath(file);
                finalFileReference.delete();
                tempFileReference.renameTo(finalFileReference);

                // Validators the server didn't send are removed, so a stale one isn't sent next
                // time. getLastHeader matches header names regardless of case.
                Header newLastModified = response.getLastHeader("Last-Modified");
                Header newETag = response.getLastHeader("Etag");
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

            // LastUpdate is stamped for any response that came back, whatever its status, but not
            // when an exception is thrown. commit writes synchronously.
            editor.putLong(eTagKey+".LastUpdate", System.currentTimeMillis());
            editor.commit();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts an <h2> title, and a one-item "byline" list when byline is non-null, before the body.
     * Example: "Storm", "Staff", "<p>x</p>" gives <h2>Storm</h2><ul
     * class="byline"><li>Staff</li></ul><p>x</p>. Title and byline are inserted without escaping,
     * so they must already be valid HTML text.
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
        // Counts whole UTC days since the epoch at 86,400,000 ms per day, so two dates share a
        // code only when they fall on the same UTC day, not the same local day. Division truncates
        // toward zero, so instants less than one day before the epoch also get code 0.
        long day = 1000 /*ms*/ * 60 /*s*/ * 60 /*m*/ * 24 /*h*/;
        return (int)(date.getTime() / day);
    }

    public static java.util.Date getDateFromCode(int dateCode)
    {
        final long msInDay = 1000 /*ms*/ * 60 /*s*/ * 60 /*m*/ * 24 /*h*/;
        // Returns noon UTC of the coded day, so getDateCode of the result gives dateCode back for
        // codes of zero or more. Example: code 1 gives 86,400,000 + 43,200,000 = 129,600,000 ms.
        // msInDay is a long, so the product can't overflow int.
        return new java.util.Date((msInDay * dateCode) + (msInDay / 2));
    }

    /**
     * Shows values in English units: Fahrenheit, mph, miles and inches. A source unit it doesn't
     * know is printed unchanged beside the value.
     */
    public static class EnglishUnitsConversion implements Util.UnitsConversion {
        @Override
        public String getTemperature(float value, String unit, boolean appendSymbol) {
            if (appendSymbol) {
                // Only the unit's last character counts, in either case, so "C", "degC" and "c"
                // all mean Celsius. An empty unit maps to '?' and matches no branch. Examples: 20
                // C gives "68°F", 300 K gives "80°F", and 15 with unit "X" gives "15X".
                char lastChar = (unit.length() == 0) ? '?' : Character.toUpperCase(unit.charAt(unit.length() - 1));

                if (lastChar == 'C') {
                    value = value * 9.0f / 5.0f;
                    value += 32.0f;
                    unit = "\u00b0F";
                }
                else if (lastChar == 'K') {
                    value -= 273.15f;
                    value = value * 9.0f / 5.0f;
                    value += 32.0f;
                    unit = "\u00b0F";
                }
                else if (lastChar == 'F') {
                    unit = "\u00b0F";
                }
                // %.0f rounds to the nearest whole degree with halves going away from zero, so
                // 68.5 prints as "69°F".
                return String.format("%1$.0f%2$s", value, unit);
            } else {
                // Same conversion without the symbol. An 'F' unit needs no branch here because the
                // value is already Fahrenheit.
                char lastChar = (unit.length() == 0) ? '?' : Character.toUpperCase(unit.charAt(unit.length() - 1));

                if (lastChar == 'C') {
                    value = value * 9.0f / 5.0f;
                    value += 32.0f;
                }
                else if (lastChar == 'K') {
                    value -= 273.15f;
                    value = value * 9.0f / 5.0f;
                    value += 32.0f;
                }
                return String.format("%1$.0f", value);
            }
        }

        @Override
        public String getSpeed(float value, String sourceUnit) {
            // Only an exact "m/s" is converted: 10 m/s gives 22.37 and prints "22 mph". Any other
            // unit, "km/h" included, is printed as given.
            if (sourceUnit.equals("m/s")) {
                // convert to mph
                value *= 2.23693629;
                sourceUnit = "mph";
            }

            return String.format("%1$.0f %2$s", value, sourceUnit);
        }

        @Override
        public String getDistance(float value, String sourceUnit) {
            // Only metres are converted: 16093 m times 0.000621371192 is about 10.0, printed "10
            // mi".
            if (sourceUnit.equals("m")) {
                // convert to miles
                value *= 0.000621371192;
                sourceUnit = "mi";
            }

            return String.format("%1$.0f %2$s", value, sourceUnit);
        }

        @Override
        public String getPressure(float value, String sourceUnit) {

            // Pressure keeps two decimals: 1013.25 hPa gives 29.92, printed "29.92 in". Other
            // units pass through.
            if (sourceUnit.equals("hPa")) {
                // convert to in
                value *= 0.0295299830714;
                sourceUnit = "in";
            }

            return String.format("%1$.2f %2$s", value, sourceUnit);
        }
    }

    /**
     * The callback passed to GooglePlayChecker through checkGoogleMaps.
     */
    public interface GooglePlayCheckListener {
        void onUpdateButtonClicked();
    }

    /**
     * Helper that will serialize a bundle to SharedPreferences.
     */
    public static class BundleSerializer {
        /**
         * prefix ends with '.', so every key this serializer writes starts with the owner's name
         * and a dot, e.g. "frag1.".
         */
        private final String prefix;
        /**
         * Nested serializers created for child Bundles share this editor, so a single commit or
         * apply by the caller saves the whole tree. Nothing in this class commits.
         */
        private SharedPreferences.Editor editor;

        public BundleSerializer(String prefix, SharedPreferences.Editor editor) {
            this.prefix = prefix + '.';
            this.editor = editor;
        }

        /**
         * To keep track of the data types when we read them right back, we have to keep track
         * of what types we wrote them as. To do so, we maintain a set of additional entries in
         * the following format:
         *   * prefix.key.vt: The index of the data's type (one of the ValueType entries)
         *
         * Additionally, the keys are stored in the following format:
         *   * prefix.__allkeys__: The set of the key names included in this Bundle.
         */
        private void writeValueType(String key, int type) {
            // Stores type minus one, so Boolean (1) is saved as 0. BundleDeserializer uses that
            // number as an index into ValueType.values(), where index 0 holds Boolean.
            editor.putInt(key + ".vt", type - 1);
        }

        /**
         * Example:
         *   Bundle p = new Bundle();
         *   p.putString("arg1", "hello");
         *
         * When write gets called with p on a serializer created with "frag1", the following
         * values will be inserted into the SharedPreferences.Editor:
         *   frag1.arg1 => "hello"
         *   frag1.arg1.vt => {type}
         *   frag1.__allkeys__ => {"arg1"}
         * (where {type} is the index of one of the ValueType entries).
         */
        @SuppressLint("NewApi")
        public void write(Bundle args) {
            // A null Bundle is stored as an empty string under __allkeys__. Reading that entry
            // with getStringSet throws ClassCastException, which BundleDeserializer.read catches
            // and turns into an empty Bundle. putStringSet needs API 11, hence the NewApi
            // suppression.
            final String allKeysKey = prefix + "__allkeys__";

            if (args == null) {
                editor.putString(allKeysKey, "");
                return;
            }

            // Keep track of all the keys in the bundle
            Set<String> argList = args.keySet();

            // Write all of the arguments
            for (String key : argList) {
                // Values of any other type, such as arrays, Double or Parcelable, get neither a
                // value nor a .vt entry, but their keys still go into __allkeys__. read skips them
                // because their type index comes back as -1.
                Object val = args.get(key);

                // Prefix the key...
                String fullKey = prefix + key;

                // Depending on the type, we have to use a different setter method...
                if (val instanceof Boolean) {
                    Boolean bval = (Boolean)val;
                    editor.putBoolean(fullKey, bval);
                    writeValueType(fullKey, ValueType.Boolean);
                }
                else if (val instanceof Integer) {
                    Integer ival = (Integer)val;
                    editor.putInt(fullKey, ival);
                    writeValueType(fullKey, ValueType.Integer);
                }
                else if (val instanceof Long) {
                    Long lval = (Long)val;
                    editor.putLong(fullKey, lval);
                    writeValueType(fullKey, ValueType.Long);
                }
                else if (val instanceof Float) {
                    Float fval = (Float)val;
                    editor.putFloat(fullKey, fval);
                    writeValueType(fullKey, ValueType.Float);
                }
                else if (val instanceof String) {
                    String sval = (String)val;
                    editor.putString(fullKey, sval);
                    writeValueType(fullKey, ValueType.String);
                }
                else if (val instanceof Bundle) {
                    Bundle bval = (Bundle)val;
                    // A nested Bundle uses fullKey as its prefix. Key "sub" under "frag1" writes
                    // its entries as "frag1.sub.<key>" and its key list as
                    // "frag1.sub.__allkeys__".
                    new BundleSerializer(fullKey, editor).write(bval);
                    writeValueType(fullKey, ValueType.Bundle);
                }
            }

            // Store the list of keys
            editor.putStringSet(allKeysKey, argList);
        }
    }

    /**
     * Helper that can de-serialize a bundle from SharedPrefernces.
     */
    public static class BundleDeserializer {
        /**
         * prefix ends with '.' and must match the prefix given to BundleSerializer. Otherwise no
         * __allkeys__ entry is found and read returns an empty Bundle.
         */
        private final String prefix;
        private final SharedPreferences prefs;

        public BundleDeserializer(String prefix, SharedPreferences prefs) {
            this.prefix = prefix + '.';
            this.prefs = prefs;
        }

        /**
         * Always returns a Bundle, empty when nothing was stored. Each key's .vt entry picks the
         * getter, and a key whose type index is absent or out of range is skipped. Values that are
         * absent fall back to false, 0 or "".
         */
        @SuppressLint("NewApi")
        public Bundle read() {
            final int[] ValueTypes = ValueType.values();

            // Bundle to return
            Bundle ret = new Bundle();

            Set<String> allKeys = null;
            try {
                allKeys = prefs.getStringSet(prefix + "__allkeys__", null);
            }
            catch (ClassCastException e) {
                // The key list was stored as a String (written for a null Bundle)
                allKeys = null;
            }
            if (allKeys != null) {
                for (String name : allKeys) {
                    // Prefix the key...
                    String fullKey = prefix + name;

                    // If the key name ends with ".vt" then we should skip it. Otherwise we
                    // will conflict with the ValueType...
                    if (!fullKey.endsWith(".vt")) {
                        // Extract the value type...
                        String valueTypeKey = fullKey + ".vt";
                        // -1 marks a key whose type was never recorded. With six types, the valid
                        // stored indexes are 0 to 5.
                        int valueTypeIdx = prefs.getInt(valueTypeKey, -1);

                        // If the index is out-of-bounds then we can't restore the object...
                        if ((valueTypeIdx < 0) || (valueTypeIdx >= ValueTypes.length))
                            continue;

                        // Now that we have the type, it is time to read the data...
                        switch (ValueTypes[valueTypeIdx]) {
                            // ValueTypes[valueTypeIdx] gives back the ValueType constant itself,
                            // since values()[i] equals i + 1, so the case labels can name the
                            // constants.
                            case ValueType.Boolean:
                                ret.putBoolean(name, prefs.getBoolean(fullKey, false));
                                break;

                            case ValueType.Integer:
                                ret.putInt(name, prefs.getInt(fullKey, 0));
                                break;

                            case ValueType.Long:
                                ret.putLong(name, prefs.getLong(fullKey, 0));
                                break;

                            case ValueType.Float:
                                ret.putFloat(name, prefs.getFloat(fullKey, 0));
                                break;

                            case ValueType.String:
                                ret.putString(name, prefs.getString(fullKey, ""));
                                break;

                            case ValueType.Bundle:
                                // Nested Bundles are read recursively with fullKey as their
                                // prefix, the same way write stored them.
                                ret.putBundle(name, new BundleDeserializer(fullKey, prefs).read());
                                break;

                            default:
                                break;
                        }
                    }
                }
            }

            return ret;
        }
    }

    /**
     * Converts a report value to display text in one unit system.
     */
    public interface UnitsConversion {
        /**
         * appendSymbol picks between a bare number and a number with its symbol. In both
         * implementations the unit's last character names the source scale.
         */
        String getTemperature(float value, String unit, boolean appendSymbol);

        /**
         * value is in sourceUnit. Both implementations convert the units they know and print any
         * other unit unchanged.
         */
        String getSpeed(float value, String sourceUnit);

        String getDistance(float value, String sourceUnit);

        String getPressure(float value, String sourceUnit);
    }

    /**
     * Formats values for display in metric units: Celsius, km/h, km and hPa.
     */
    public static class MetricUnitsConversion implements UnitsConversion {
        @Override
        public String getTemperature(float value, String unit, boolean appendSymbol) {
            // The unit's last character decides the conversion, as in EnglishUnitsConversion.
            char lastChar = (unit.length() == 0) ? '?' : Character.toUpperCase(unit.charAt(unit.length() - 1));
            // known records whether the unit was a scale handled here. 68 F gives 20 and "20°C",
            // and 300 K gives 26.85 and "27°C", but an unknown unit "X" keeps its own text, e.g.
            // "15X".
            boolean known = true;
            if (lastChar == 'F') {
                value = (value - 32.0f) * 5.0f / 9.0f;
            } else if (lastChar == 'K') {
                value -= 273.15f;
            } else if (lastChar != 'C') {
                known = false;
            }
            if (!appendSymbol)
                return String.format("%1$.0f", value);
            return String.format("%1$.0f%2$s", value, known ? "\u00b0C" : unit);
        }

        @Override
        public String getSpeed(float value, String sourceUnit) {
            // 10 m/s gives 36 and 10 mph gives 16.09, both printed with "km/h". Other units pass
            // through.
            if (sourceUnit.equals("m/s")) {
                value *= 3.6f;
                sourceUnit = "km/h";
            } else if (sourceUnit.equals("mph")) {
                value *= 1.609344f;
                sourceUnit = "km/h";
            }
            return String.format("%1$.0f %2$s", value, sourceUnit);
        }

        @Override
        public String getDistance(float value, String sourceUnit) {
            // 16093 m gives 16.09 and 10 mi gives 16.09; both print as "16 km".
            if (sourceUnit.equals("m")) {
                value /= 1000.0f;
                sourceUnit = "km";
            } else if (sourceUnit.equals("mi")) {
                value *= 1.609344f;
                sourceUnit = "km";
            }
            return String.format("%1$.0f %2$s", value, sourceUnit);
        }

        @Override
        public String getPressure(float value, String sourceUnit) {
            // 29.92 in divided by 0.0295299830714 is about 1013.2, printed "1013 hPa". No decimals
            // are kept, unlike the English form.
            if (sourceUnit.equals("in")) {
                value /= 0.0295299830714f;
                sourceUnit = "hPa";
            }
            return String.format("%1$.0f %2$s", value, sourceUnit);
        }
    }

    /** The text shown for a value the report does not hold. */
    static final String MISSING_TEXT = "--";

    /**
     * NaN and any value at or below BaronTextProducts.MISSING_TEMPERATURE_VALUE count as absent.
     * The same limit is applied to humidity, wind chill, heat index and precipitation, not only
     * temperatures.
     */
    static boolean isMissing(float value) {
        return Float.isNaN(value) || value <= BaronTextProducts.MISSING_TEMPERATURE_VALUE;
    }

    /**
     * Trims before parsing, so " 12 " gives 12. A null code, a null value or non-numeric text
     * gives 0, the same code the wrappers use for a null report.
     */
    static int parseWeatherCode(BaronTextProducts.WeatherCode code) {
        if (code == null || code.value == null)
            return 0;
        try {
            return Integer.parseInt(code.value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A null wind or null speed units gives MISSING_TEXT. A speed of zero or below gives "Calm"
     * without looking at the direction.
     */
    static String windText(BaronTextProducts.WindVal wind, UnitsConversion units) {
        if (wind == null || wind.speed_units == null)
            return MISSING_TEXT;
        if (wind.speed <= 0)
            return "Calm";
        // 16 compass points of 22.5 degrees each; dirNames repeats "N" for 360.
        int dirIndex = Math.round(((wind.dir % 360) + 360) % 360 / 22.5f);
        // The bearing is first brought into 0 to 360, then divided into 22.5-degree sectors. 45
        // gives index 2 ("NE"); -10 becomes 350, and 350 / 22.5 = 15.6 rounds to 16, the second
        // "N". Output looks like "NE 22 mph".
        return dirNames[dirIndex] + " " + units.getSpeed(wind.speed, wind.speed_units);
    }

    /**
     * Prints a whole percentage, with %% giving the literal sign: 65.4 gives "65%".
     */
    static String percentText(BaronTextProducts.Val val) {
        if (val == null || isMissing(val.value))
            return MISSING_TEXT;
        return String.format("%1$.0f%%", val.value);
    }

    /**
     * Converts through units with the symbol attached; 20 C in English units gives "68°F".
     */
    static String temperatureText(BaronTextProducts.TemperatureVal t, UnitsConversion units) {
        if (t == null || isMissing(t.value))
            return MISSING_TEXT;
        return units.getTemperature(t.value, t.units, true);
    }

    /**
     * The wind chill or heat index when the report has one, else the temperature.
     */
    static String feelsLikeText(BaronTextProducts.TemperatureVal t, UnitsConversion units, boolean appendSymbol) {
        // The temperature itself must be present, even when a wind chill or heat index exists.
        // Wind chill is preferred over heat index, and both are read in t.units.
        if (t == null || isMissing(t.value))
            return MISSING_TEXT;
        float value = t.value;
        if (!isMissing(t.wind_chill))
            value = t.wind_chill;
        else if (!isMissing(t.heat_index))
            value = t.heat_index;
        return units.getTemperature(value, t.units, appendSymbol);
    }

    /**
     * Uses the temperature record's dew point and units, so the temperature value itself may be
     * missing.
     */
    static String dewPointText(BaronTextProducts.TemperatureVal t, UnitsConversion units) {
        if (t == null || isMissing(t.dew_point))
            return MISSING_TEXT;
        return units.getTemperature(t.dew_point, t.units, true);
    }

    /**
     * Returns the report's own text for the code unchanged.
     */
    static String weatherText(BaronTextProducts.WeatherCode code) {
        if (code == null || code.text == null)
            return MISSING_TEXT;
        return code.text;
    }

    /**
     * Display texts for one METAR observation. Every getter copes with a null report and returns
     * MISSING_TEXT for what is absent, never null.
     */
    public static class MetarWrapper {
        private final BaronTextProducts.Metar.Report report;
        private final UnitsConversion units;
        /**
         * calendar is optional. When one is given, getIssueTime sets its time, so the caller's
         * object changes.
         */
        private final Calendar calendar;

        public MetarWrapper(BaronTextProducts.Metar.Report report, UnitsConversion units, Calendar calendar) {
            this.report = report;
            // A null units falls back to English formatting.
            this.units = units != null ? units : ENGLISH_UNITS_CONVERSION;
            this.calendar = calendar;
        }

        /**
         * 0 also stands for a null report or an unreadable code, and getWeatherImages looks up
         * that 0.
         */
        public int getWeatherCode() {
            return report == null ? 0 : parseWeatherCode(report.weather_code);
        }

        public WeatherImageLookupTable.WeatherImageIds getWeatherImages() {
            return WeatherImageLookupTable.get(getWeatherCode());
        }

        /**
         * A null report counts as daylight.
         */
        public boolean getDaylight() {
            return report == null || report.daylight;
        }

        public String getTemperature() {
            return report == null ? MISSING_TEXT : temperatureText(report.temperature, units);
        }

        public String getFeelsLike() {
            return getFeelsLike(true);
        }

        /**
         * The wind chill or heat index when the report has one, else the temperature.
         */
        public String getFeelsLike(boolean appendSymbol) {
            return report == null ? MISSING_TEXT : feelsLikeText(report.temperature, units, appendSymbol);
        }

        public String getWeather() {
            return report == null ? MISSING_TEXT : weatherText(report.weather_code);
        }

        public String getIssueTime() {
            if (report == null || report.issuetime == null)
                return MISSING_TEXT;
            // Without a supplied calendar, a new one in the device's default zone is used. A
            // supplied calendar's zone decides the printed zone name, e.g. "2:05 PM EDT".
            Calendar c = calendar != null ? calendar : Calendar.getInstance();
            c.setTime(report.issuetime);
            return formatTime(c, true, true);
        }

        public String getWind() {
            return report == null ? MISSING_TEXT : windText(report.wind, units);
        }

        public String getDewPoint() {
            return report == null ? MISSING_TEXT : dewPointText(report.temperature, units);
        }

        public String getHumidity() {
            return report == null ? MISSING_TEXT : percentText(report.relative_humidity);
        }

        public String getRelativeHumidity() {
            return getHumidity();
        }

        public String getVisibility() {
            // Visibility and pressure need their units as well as the record. Their values are not
            // checked with isMissing.
            if (report == null || report.visibility == null || report.visibility.units == null)
                return MISSING_TEXT;
            return units.getDistance(report.visibility.value, report.visibility.units);
        }

        public String getPressure() {
            if (report == null || report.pressure == null || report.pressure.units == null)
                return MISSING_TEXT;
            return units.getPressure(report.pressure.value, report.pressure.units);
        }
    }

    /**
     * Display texts for one hourly forecast. Copes with a null report like MetarWrapper.
     */
    public static class NDFDHourlyWrapper {
        private final BaronTextProducts.NDFDHourly.Report report;
        private final UnitsConversion units;

        public NDFDHourlyWrapper(BaronTextProducts.NDFDHourly.Report report, UnitsConversion units) {
            this.report = report;
            // Same null-units fallback as MetarWrapper.
            this.units = units != null ? units : ENGLISH_UNITS_CONVERSION;
        }

        public WeatherImageLookupTable.WeatherImageIds getWeatherImages() {
            return WeatherImageLookupTable.get(report == null ? 0 : parseWeatherCode(report.weather_code));
        }

        /**
         * weatherImageIds, isDaytime and getRelativeHumidity give the same results as other
         * getters under a second name.
         */
        public WeatherImageLookupTable.WeatherImageIds weatherImageIds() {
            return getWeatherImages();
        }

        public boolean getDaylight() {
            return report == null || report.daylight;
        }

        public boolean isDaytime() {
            return getDaylight();
        }

        public String getTemperature() {
            return report == null ? MISSING_TEXT : Util.temperatureText(report.temperature, units);
        }

        /** The temperature as a number with a degree sign, e.g. "71°". */
        public String temperatureText() {
            // Converts without the unit letter and adds a bare degree sign: 20 C in English units
            // gives "68°".
            if (report == null || report.temperature == null || isMissing(report.temperature.value))
                return MISSING_TEXT;
            return units.getTemperature(report.temperature.value, report.temperature.units, false) + "\u00b0";
        }

        public String getFeelsLike(boolean appendSymbol) {
            return report == null ? MISSING_TEXT : feelsLikeText(report.temperature, units, appendSymbol);
        }

        public String getWeather() {
            return report == null ? MISSING_TEXT : weatherText(report.weather_code);
        }

        public String getWind() {
            return report == null ? MISSING_TEXT : windText(report.wind, units);
        }

        public String getDewPoint() {
            return report == null ? MISSING_TEXT : dewPointText(report.temperature, units);
        }

        public String getRelativeHumidity() {
            return report == null ? MISSING_TEXT : percentText(report.relative_humidity);
        }

        /**
         * The chance of precipitation as "NN%", rounded to tens when asked; "" when the report
         * has none.
         */
        public String precipitationText(boolean roundToTen) {
            // Absent data gives "" instead of MISSING_TEXT. With rounding, 34 gives "30%" and 35
            // gives "40%"; without it, 34.6 gives "35%".
            if (report == null || report.precipitation == null || report.precipitation.probability == null
                    || isMissing(report.precipitation.probability.value))
                return "";
            float value = report.precipitation.probability.value;
            if (roundToTen)
                value = roundToTen(value);
            return String.format("%1$.0f%%", value);
        }
    }

    /**
     * Shows the activity's indeterminate progress while any active owner asks for it. Owners are
     * the pages; one that is not active (paused) is not counted.
     */
    public static class ProgressBarManager {
        /**
         * active holds owners that are running, and visible holds owners that asked for the
         * indicator. The indicator shows only for an owner found in both sets, matched by equals
         * and hashCode.
         */
        private final java.util.Set<Object> active = new java.util.HashSet<Object>();
        private final java.util.Set<Object> visible = new java.util.HashSet<Object>();
        private ActionBarActivity activity;

        /**
         * Applies the current state at once, so a new activity, e.g. after rotation, shows the
         * right indicator. With null, updates stop until another activity is set.
         */
        public void setActivity(ActionBarActivity activity) {
            this.activity = activity;
            update();
        }

        public void activate(Object owner) {
            active.add(owner);
            update();
        }

        /**
         * Deactivating keeps the owner's visible request, so the indicator comes back when the
         * owner is activated again.
         */
        public void deactivate(Object owner) {
            active.remove(owner);
            update();
        }

        public void setVisible(Object owner, boolean show) {
            if (show)
                visible.add(owner);
            else
                visible.remove(owner);
            update();
        }

        /**
         * Example: page A asked for the indicator but is paused, and page B is active but didn't
         * ask. Neither qualifies, so this returns false.
         */
        public boolean isVisible() {
            for (Object owner : visible) {
                if (active.contains(owner))
                    return true;
            }
            return false;
        }

        private void update() {
            if (activity != null)
                activity.setSupportProgressBarIndeterminateVisibility(isVisible());
        }
    }

    /**
     * Pages that reload when shown again or when their arguments change.
     */
    public interface PageRefresh {
        public void refresh();
    }

    /**
     * The shell's way to open a web page or a news category from inside a page.
     */
    public interface PageRequestHandler {
        void showWebPage(Bundle bundle);

        void showCategoriesPage(Bundle bundle);
    }

    /**
     * A page that wants the back key first; true means it handled it.
     */
    public interface OnBackPressedListener {
        boolean onBackPressed();
    }

    /**
     * One entry of the navigation drawer.
     */
    public interface NavTab {
        /**
         * Writes this tab's arguments into the Bundle it is given instead of returning one.
         */
        void getBundle(Bundle bundle);

        String getIconName();

        String getTitle();

        String getMenuTitle();

        SybeMexApplication.TabType getType();
    }

    /**
     * Action-bar tab that shows one fragment in the activity's content area, created on first
     * selection and detached while another tab is selected.
     */
    public static class TabListener<T extends Fragment> implements ActionBar.TabListener {
        private final ActionBarActivity activity;
        private final String tag;
        private final Class<T> fragmentClass;
        private final Bundle args;
        /**
         * Null until the first selection, or until a restored instance is found by tag. After
         * that, the same instance is attached and detached.
         */
        private Fragment fragment;

        public TabListener(ActionBarActivity activity, String tag, Class<T> fragmentClass) {
            this(activity, tag, fragmentClass, null);
        }

        public TabListener(ActionBarActivity activity, String tag, Class<T> fragmentClass, Bundle args) {
            this.activity = activity;
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.args = args;
            // A fragment restored with the activity is found again by its tag and hidden until
            // its tab is selected.
            fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            // Detaching keeps the fragment and its state in the manager but removes its view.
            // Unlike in the tab callbacks, this transaction is committed here.
            if (fragment != null && !fragment.isDetached()) {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.detach(fragment);
                ft.commit();
            }
        }

        /**
         * The ActionBar commits ft after this callback, so nothing here commits. The first
         * selection creates the fragment with args and adds it under tag in android.R.id.content,
         * and that tag lets the constructor find it after the activity is recreated.
         */
        @Override
        public void onTabSelected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
            if (fragment == null) {
                fragment = Fragment.instantiate(activity, fragmentClass.getName(), args);
                ft.add(android.R.id.content, fragment, tag);
            } else {
                ft.attach(fragment);
            }
        }

        /**
         * Detaching destroys the fragment's view but keeps the instance, so onTabSelected
         * reattaches the same one.
         */
        @Override
        public void onTabUnselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
            if (fragment != null)
                ft.detach(fragment);
        }

        /**
         * Selecting the tab that is already shown does nothing.
         */
        @Override
        public void onTabReselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
        }
    }

    /**
     * A database reservation: the database stays open until every reservation is released.
     */
    public interface Reservation {
        void release();
    }

    /**
     * A saved place as the map and the data fetcher see it.
     */
    public static class SavedPlace implements WeatherDataFetcher.QueryableLocation {
        /**
         * country is carried along, but none of the QueryableLocation methods here returns it.
         */
        public final int id;
        public final String name;
        public final double latitude;
        public final double longitude;
        public final String country;

        public SavedPlace(int id, String name, double latitude, double longitude, String country) {
            this.id = id;
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
            this.country = country;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }
    }

    /**
     * Marks a class whose members web pages call through a JavaScript bridge, so they keep their
     * names.
     */
    @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
    @java.lang.annotation.Target(java.lang.annotation.ElementType.TYPE)
    public @interface NoObfuscate {
    }

    /**
     * Runs queued tasks on an executor with at most maxRunners of them at once, in the order they
     * were queued. schedule queues a task again after a delay.
     */
    public static class TaskGate {
        private final java.util.concurrent.ScheduledExecutorService executor;
        private final int maxRunners;
        private final java.util.ArrayDeque<Runnable> queue = new java.util.ArrayDeque<Runnable>();
        /**
         * Counts TaskRunner instances started and not yet ended. It stays at or below maxRunners
         * and changes only under this object's lock.
         */
        private int runners = 0;

        public TaskGate(java.util.concurrent.ScheduledExecutorService executor, int maxRunners) {
            this.executor = executor;
            this.maxRunners = maxRunners;
        }

        /**
         * The task is queued and the runner count checked in one locked step, and the runner is
         * submitted outside the lock. Example with maxRunners 2: three tasks in a row start two
         * runners, and the third waits in the queue until one of them asks for its next task. With
         * maxRunners 0 no runner is ever started.
         */
        public void execute(Runnable task) {
            boolean startRunner;
            synchronized (this) {
                queue.add(task);
                startRunner = runners < maxRunners;
                if (startRunner)
                    runners++;
            }
            if (startRunner)
                executor.execute(new TaskRunner(this));
        }

        /**
         * The delayed task still goes through execute, so it waits behind tasks already queued and
         * counts against maxRunners.
         */
        public void schedule(final Runnable task, long delay, java.util.concurrent.TimeUnit unit) {
            executor.schedule(new Runnable() {
                @Override
                public void run() {
                    execute(task);
                }
            }, delay, unit);
        }

        /**
         * The next queued task, or null when the queue is empty; the runner that gets null ends.
         */
        synchronized Runnable nextTask() {
            // poll and the decrement share a lock with the check in execute. A task queued while
            // the last runner is ending is therefore either polled by that runner or finds runners
            // below maxRunners and starts a new one.
            Runnable task = queue.poll();
            if (task == null)
                runners--;
            return task;
        }
    }

    /**
     * Readers for the JSON configuration files.
     */
    public static class Json {
        /**
         * @throws IllegalArgumentException when the key is absent or null
         */
        public static String get_required_string(JsonObject obj, String key) {
            // A JSON null counts as absent. A present primitive is returned as its string form, so
            // 5 gives "5".
            JsonElement e = obj.get(key);
            if (e == null || e.isJsonNull())
                throw new IllegalArgumentException("missing required key " + key);
            return e.getAsString();
        }

        /**
         * def is returned for an absent key or a JSON null, and def may itself be null.
         */
        public static String get_optional_string(JsonObject obj, String key, String def) {
            JsonElement e = obj.get(key);
            return (e == null || e.isJsonNull()) ? def : e.getAsString();
        }

        public static int get_optional_int(JsonObject obj, String key, int def) {
            JsonElement e = obj.get(key);
            // getAsInt also accepts a numeric string, so "12" gives 12. Other text throws
            // NumberFormatException.
            return (e == null || e.isJsonNull()) ? def : e.getAsInt();
        }

        public static float get_optional_float(JsonObject obj, String key, float def) {
            JsonElement e = obj.get(key);
            return (e == null || e.isJsonNull()) ? def : e.getAsFloat();
        }

        public static boolean get_optional_boolean(JsonObject obj, String key, boolean def) {
            JsonElement e = obj.get(key);
            // getAsBoolean parses a string primitive, so "true" gives true and any other text
            // gives false.
            return (e == null || e.isJsonNull()) ? def : e.getAsBoolean();
        }

        /**
         * A colour as "#rrggbb" or "#aarrggbb"; def when absent.
         */
        public static int get_optional_color(JsonObject obj, String key, int def) {
            String text = get_optional_string(obj, key, null);
            // Color.parseColor throws IllegalArgumentException for text it can't parse. It also
            // accepts a set of colour names, such as "red".
            return text == null ? def : android.graphics.Color.parseColor(text);
        }

        /**
         * The path of the named image (from the downloaded UI archive, else a drawable).
         */
        public static String get_required_icon_resource(Context context, JsonObject obj, String key) {
            // Throws IllegalArgumentException, as get_required_string does, when the key is
            // absent.
            return SybeMexConfig.imagePathForFilename(get_required_string(obj, key), context);
        }

        public static String get_optional_icon_resource(Context context, JsonObject obj, String key, String def) {
            String name = get_optional_string(obj, key, def);
            // def goes through imagePathForFilename too, unless it is null, in which case the
            // result is null.
            return name == null ? null : SybeMexConfig.imagePathForFilename(name, context);
        }

        /**
         * Decodes an image path from imagePathForFilename: an android.resource:// path names a
         * drawable, any other path an entry of the UI archive. Null when it can't be decoded.
         */
        public static Bitmap load_bitmap_from_filepath(String path, Context context) {
            if (path == null)
                return null;
            try {
                if (path.startsWith("android.resource://")) {
                    int id = Integer.parseInt(Uri.parse(path).getLastPathSegment());
                    return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
                }
                InputStream is = SybeMexConfig.inputStreamForArchivedFile(path, context);
                if (is == null)
                    return null;
                try {
                    return BitmapFactory.decodeStream(is);
                } finally {
                    safeClose(is);
                }
            } catch (RuntimeException e) {
                Log.e("WeatherApp:Util", "Can't load image " + path, e);
                return null;
            }
        }
    }

    /**
     * The value types a BundleSerializer records, numbered from 1 in this order.
     */
    static final class ValueType {
        /**
         * Numbered from 1, while stored indexes start at 0, so values()[i] equals i + 1. Saved
         * preferences depend on these numbers, so a new type must go at the end, not between
         * existing ones.
         */
        static final int Boolean = 1;
        static final int Integer = 2;
        static final int Long = 3;
        static final int Float = 4;
        static final int String = 5;
        static final int Bundle = 6;

        /**
         * Returns a new array on each call, in numeric order, so BundleDeserializer can index it
         * with the stored type number.
         */
        static int[] values() {
            return new int[] { Boolean, Integer, Long, Float, String, Bundle };
        }
    }
}
