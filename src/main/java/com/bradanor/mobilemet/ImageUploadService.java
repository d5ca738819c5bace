/*
 * An intent service that uploads one image per intent, running in the foreground with a progress
 * notification while it works. Before each upload it waits on a location waiter for a device fix
 * and, if one comes, attaches its coordinates to the upload info. The image is then posted to a
 * bucket resource on the UGC server. The outcome is reported with a notification that opens
 * LandingPageActivity. onCreate registers the location waiter and starts UGC location updates, and
 * onDestroy undoes both.
 */
package com.bradanor.mobilemet;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronWebConnector;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * An IntentService that uploads images to the UGC server.
 */
public class ImageUploadService extends IntentService {

    private final LinkedList<Intent> pendingIntents = new LinkedList<Intent>();
    private BaronWebConnector webConnector;
    private SybeMexApplication app;
    private boolean uploadInProgress = false;

    NotificationManager notificationManager = null;
    Handler handler = new Handler();
    LocationWaiter locationTracker;

    public ImageUploadService() {
        super("ImageUploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Fetched once and kept for later intents and for the progress listener.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(
                    NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getApplicationContext());

        // Starts indeterminate with a maximum of 20; the upload's progress listener later switches
        // it to determinate steps on the same scale.
        Notification notification = builder.setContentTitle(
                getString(R.string.app_name))
                .setContentText("Uploading image")
                .setSmallIcon(android.R.drawable.ic_menu_upload)
                .setProgress(20, 0, true)
                .build();

        // Id 101 is the one the progress listener updates, so the foreground notification shows
        // the upload's progress.
        startForeground(101, notification);

        try {
            Bundle extras = intent.getExtras();

            // Reads the extras keys uri, name, email, desc and bucket.
            Uri uri = (Uri) extras.get("uri");
            String name = extras.getString("name");
            String email = extras.getString("email");
            String desc = extras.getString("desc");
            String bucketId = extras.getString("bucket");

            BaronTextProducts.UploadInfo upload =
                    new BaronTextProducts.UploadInfo();

            upload.text = desc;
            upload.author = new BaronTextProducts.UploadInfo.Author(name, email);

            try {
                // May block until a fix arrives; an interrupt lands in the InterruptedException
                // handler, and a null result still uploads, just without coordinates.
                Location loc = locationTracker.awaitLocation();
                if (loc != null) {
                    // Coordinates are stored longitude first, then latitude.
                    upload.coordinates =
                            new double[]{loc.getLongitude(), loc.getLatitude()};
                }
                else {
                    Log.e("BaronWx:ImgUpload", "Cannot get device location");
                }
                doUploadTransaction(bucketId, upload, uri, builder);
                Intent i = new Intent(this, LandingPageActivity.class);

                notification = new NotificationCompat.Builder(
                        getApplicationContext())
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.upload_succeeded))
                        .setContentIntent(PendingIntent.getActivity(this, 0, i,
                                Intent.FLAG_ACTIVITY_NEW_TASK))
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_stat_image_icon)
                        .build();

                // Success and failure share id 102, so the latest result replaces any earlier one.
                notificationManager.notify(102, notification);
            }
            catch (IOException e) {
                Log.e("BaronWx:ImgUpload", "Failed to upload picture", e);
                // Covers every failure doUploadTransaction reports, including rethrown request
                // failures and an unusable response.
                showFailureNotification();
            }
            catch (InterruptedException e) {
                Log.e("BaronWx:ImgUpload", "Interrupted during upload", e);
                showFailureNotification();
            }
        }
        finally {
            // Drops the foreground state and its progress notification whatever the outcome.
            stopForeground(true);
        }
    }

    private void showFailureNotification() {
        Intent intent = new Intent(this, LandingPageActivity.class);
        // LandingPageActivity reads this extra and asks the app to show that message as a popup.
        intent.putExtra("requestedPopupMessage",
                R.string.upload_failed);

        Notification notification = new NotificationCompat.Builder(
                getApplicationContext())
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Upload failed")
                .setContentIntent(PendingIntent.getActivity(this, 0, intent,
                        Intent.FLAG_ACTIVITY_NEW_TASK))
                .setAutoCancel(true)
                .setSmallIcon(android.R.drawable.ic_delete)
                .build();

        notificationManager.notify(102, notification);
    }


    /**
     * Throws IOException on I/O failure or when the response has no uploaded URL. A
     * RequestFailedException is rethrown as an IOException, after resetting the access key when
     * the key is reported invalid.
     */
    public void doUploadTransaction(final String bucketId,
                                    BaronTextProducts.UploadInfo upload, Uri uri,
                                    final NotificationCompat.Builder builder)
            throws IOException {

        ContentResolver cr = getContentResolver();

        AssetFileDescriptor assetFileDescriptor =
                getContentResolver().openAssetFileDescriptor(uri, "r");

        final FileInputStream fis =
                assetFileDescriptor.createInputStream();

        BaronWebConnector.Request req = null;

        try {
            // The bucket id from the intent becomes the last path segment.
            String resource = "ugc/upload/" + bucketId;
            String contentType = "image/jpeg";

            req = new BaronWebConnector.Request(resource);
            req.setServer(BaronWebConnector.TargetServer.UGC);

            //set the upload info.
            req.setParams(upload);

            // content: URIs take the resolver's type; file: URIs take the type of the lower-cased
            // extension, for example IMG.JPG gives jpg, falling back to image/png; any other
            // scheme keeps image/jpeg.
            String scheme = uri.getScheme();
            if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                contentType = cr.getType(uri);
            }
            else if (scheme.equals(ContentResolver.SCHEME_FILE)) {

                contentType = null;

                String path = uri.getPath();
                String lowerPath = path.toLowerCase();
                int dotIndex = lowerPath.lastIndexOf('.');
                if (dotIndex != -1) {
                    String extension = lowerPath.substring(dotIndex + 1);
                    contentType =
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                    extension);
                }
                if (contentType == null) {
                    contentType = "image/png";
                }
            }
            req.setContentType(contentType);

            req.setStream(assetFileDescriptor.createInputStream());

            req.setMethod(BaronWebConnector.Method.POST);
            req.setFailOnErrorCode(true);
            req.setProgressListener(new BaronWebConnector.ProgressListener() {
                int lastPercent = -1;

                @Override
                public void onFileUploadProgress(long amountTransferred,
                                                 long totalSize) {
                    // Progress is scaled to the notification's 0–20 range, for example 3 of 4 MB
                    // gives 15; multiplying before dividing keeps integer precision, and the
                    // notification is only reposted when the step changes.
                    int percentComplete = (int)(20 * amountTransferred / totalSize);
                    if (percentComplete != lastPercent) {
                        lastPercent = percentComplete;
                        notificationManager.notify(101,
                                builder.setProgress(20, percentComplete, false)
                                        .build());
                    }
                }
            });

            BaronTextProducts.UploadResult result =
                    webConnector.fetchJson(req, BaronTextProducts.UploadResult.class);
            // A null anywhere in the result chain raises NullPointerException, which is turned
            // into an IOException so the caller treats it as a failed upload.
            try {
                Log.i("BaronWx:ImgUpload", "Upload complete: "
                        + result.object.content.original.url);
            }
            catch (NullPointerException ignored) {
                throw new IOException("Invalid response from server");
            }
        }
        catch (BaronWebConnector.RequestFailedException e) {
            // The access key is reset before the failure is rethrown, so later requests from the
            // app can use a new key.
            if (e.invalidAccessKey()) {
                app.resetAccessKey(e.getAccessKey());
            }
            throw new IOException("Upload request failed", e);
        }
        finally {
            // Runs on success and on every failure path.
            fis.close();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = SybeMexApplication.getInstance();
        webConnector = app.getBaronWebConnector();
        // The waiter starts from the app's last known device location and then gets the location
        // changes the app reports.
        locationTracker = new LocationWaiter(this, app.getDeviceLocation());
        app.addLocationChangeListener(locationTracker);
        // Updates are requested under the UGC source, the same tag onDestroy cancels.
        app.requestLocationUpdates(SybeMexApplication.UpdateRequestSource.UGC);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        app.cancelLocationUpdates(SybeMexApplication.UpdateRequestSource.UGC);
        app.removeLocationChangeListener(locationTracker);
    }
}
