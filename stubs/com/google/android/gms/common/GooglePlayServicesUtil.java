/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil. The
 * stand-ins in com.google.android.gms.* do the work of the Play services app here, so they are
 * always available; the error dialog and intent are built as Play services builds them.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class GooglePlayServicesUtil {
    static final String PACKAGE = "com.google.android.gms";

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS and the context is unused, unlike Play services, which checks that its
        // app is installed, enabled and new enough.
        return ConnectionResult.SUCCESS;
    }

    /** The intent that resolves errorCode (store page or app settings), null if none does. */
    static Intent resolution(int errorCode) {
        switch (errorCode) {
        case ConnectionResult.SERVICE_MISSING:
        case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE));
        case ConnectionResult.SERVICE_DISABLED:
            return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + PACKAGE));
        default:
            return null;
        }
    }

    public static PendingIntent getErrorPendingIntent(int errorCode, Context context, int requestCode) {
        Intent intent = resolution(errorCode);
        return intent == null ? null : PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE);
    }

    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS)
            return null;
        final Intent intent = resolution(errorCode);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(intent == null
                        ? "Google Play services are not available (error " + errorCode + ")."
                        : errorCode == ConnectionResult.SERVICE_DISABLED
                        ? "This app won't run unless you enable Google Play services."
                        : errorCode == ConnectionResult.SERVICE_MISSING
                        ? "This app won't run without Google Play services, which are missing from your phone."
                        : "This app won't run unless you update Google Play services.");
        if (intent != null) {
            builder.setPositiveButton(errorCode == ConnectionResult.SERVICE_DISABLED ? "Enable"
                    : errorCode == ConnectionResult.SERVICE_MISSING ? "Install" : "Update",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    });
        }
        return builder.create();
    }
}
