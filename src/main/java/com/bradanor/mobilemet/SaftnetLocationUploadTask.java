/*
 * Sends one device position to the server's account location endpoint in the background. Back on
 * the main thread, it records that position on the application when the send succeeded. The
 * application's pending flag, last location and last time are shared state. This task clears the
 * flag whatever the outcome and sets the other two only on success.
 */
package com.bradanor.mobilemet;

import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronWebConnector;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.bradanor.webapi.BaronTextProducts.SaftnetLocationUpdate;
import com.bradanor.webapi.BaronWebConnector.Method;
import com.bradanor.webapi.BaronWebConnector.TargetServer;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Locale;

/**
 * Uploads one position with PUT. It returns the location on success and null on failure.
 */
final class SaftnetLocationUploadTask
        extends AsyncTask<Location, Void, Location> {
    final SybeMexApplication application;
    final int accountId;
    /**
     * This is the time stored as the application's last upload time, and it is stored only if the
     * upload succeeds.
     */
    final long timestamp;

    SaftnetLocationUploadTask(SybeMexApplication application, int accountId, long timestamp) {
        this.application = application;
        this.accountId = accountId;
        this.timestamp = timestamp;
    }

    @Override
    protected final Location doInBackground(Location... locations) {
        return sendLocation(locations);
    }

    @Override
    protected final void onPostExecute(Location location) {
        // Cleared on success or failure so the next fix can try again. Only success updates the
        // last location and time, so the throttle measures from the last successful upload.
        this.application.saftnetUpdatePending = false;
        if (location != null) {
            this.application.lastSaftnetLocation = location;
            this.application.lastSaftnetTime = this.timestamp;
        }
    }

    private Location sendLocation(Location... locations) {
        // Only the first location passed to execute is sent.
        Location location = locations[0];
        // Locale.US keeps the digits ASCII, e.g. account 42 gives
        // "saftnet/accounts/42/locations/mobile".
        String url = String.format(Locale.US, "saftnet/accounts/%1$d/locations/mobile", this.accountId);
        // Only latitude and longitude go into the update; the Location's accuracy and time are not
        // sent.
        BaronTextProducts.SaftnetLocationUpdate update = new BaronTextProducts.SaftnetLocationUpdate();
        update.lat = location.getLatitude();
        update.lon = location.getLongitude();
        try {
            // The update is sent as the body of a PUT to the mobile server. The response is not
            // inspected, so any return without an exception counts as success.
            this.application.baronWebConnector.fetchBlob(url, update, BaronWebConnector.TargetServer.MOBILE, BaronWebConnector.Method.PUT);
            Log.i("BaronWx:App", "Sent location update to server");
            return location;
        } catch (IOException e) {
            Log.e("BaronWx:App", "Error: " + e.getMessage(), e);
        } catch (JsonParseException e) {
            Log.e("BaronWx:App", "Error: " + e.getMessage(), e);
        }
        return null;

    }
}
