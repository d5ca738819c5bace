package com.bradanor.mobilemet;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.bradanor.webapi.BaronWebConnector;

import java.io.IOException;
import java.util.Locale;

/**
 * Service that keeps location updates running for alerting and pings the alert server.
 * It checks once an hour and sends a ping when the last successful one is at least a week old.
 */
public class LocationUpdateService extends Service {

    /**
     * The handler is bound to the thread that creates the service. pingRunnable and onPostExecute
     * both run on that main thread, so pingInProgress and lastPingTime are only touched there.
     */
    private final Handler handler = new Handler();
    private Runnable pingRunnable;
    BaronWebConnector webConnector;
    private SybeMexApplication app;

    boolean pingInProgress = false;
    int accountId = -1;
    /**
     * Starting at 0 makes the first check after the service starts always send a ping.
     */
    long lastPingTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        app = (SybeMexApplication)getApplication();
        webConnector = app.getBaronWebConnector();

        // lookup the alert account credentials. Without them no pings can be sent, so stop the service.
        MyPrefsDatabase.AlertCredentials credentials = app.getPrefsDatabase().getAlertCredentials(this.getString(R.string.hostName),
                this.getString(R.string.baronKeystoreKey));
        if (credentials == null) {
            Log.i("BaronWx:LocUpdate", "No alert credentials -- canceling location service");
            this.stopSelf();
        } else {
            accountId = credentials.saftnetId;
            SharedPreferences prefs = getSharedPreferences("AlertConfiguration", MODE_PRIVATE);
            // Alerting must be enabled explicitly; a missing "enabled" key counts as off.
            if (!prefs.getBoolean("enabled", false)) {
                Log.i("BaronWx:LocUpdate", "Alerting not enabled -- canceling location service");
                this.stopSelf();
            } else {
                // Tracking over mobile data is allowed when the key is absent.
                boolean mobileOk = prefs.getBoolean("mobileOK", true);
                app.setLocationTrackingEnabled(mobileOk);

                // request updates.
                app.requestLocationUpdates(SybeMexApplication.UpdateRequestSource.SERVICE);

                pingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        schedulePing();
                    }
                };

                schedulePing();
                Log.i("BaronWx:LocUpdate", String.format("Tracking locations for account ID %1$d", credentials.saftnetId));
            }
        }
    }

    /**
     * Schedules the next check one hour later and, unless a ping is already in progress or the last
     * successful ping was less than a week ago, sends a ping to the server in the background.
     */
    final void schedulePing() {
        long oneHour = 1000 * 60 * 60;
        // The next check is reposted first, so the hourly cycle continues whatever happens to the
        // ping.
        handler.postDelayed(pingRunnable, oneHour);

        if (!pingInProgress) {
            long currentTimeMillis = System.currentTimeMillis();
            // 7*24*60*60*1000 is 604,800,000 ms, small enough that this int arithmetic does not
            // overflow.
            if (currentTimeMillis - lastPingTime < (7 * 24 * 60 * 60 * 1000)) { // don't send ping if it hasn't been a week
                // Under a week this is at most 604,800 seconds, so the int cast cannot overflow.
                // For example, 90,061 s splits into 1 day, 1 hour, 1 minute and 1 second and logs
                // "1 days, 1 hours".
                int timeSinceLastPing = (int) ((currentTimeMillis - lastPingTime) / 1000);
                int seconds = timeSinceLastPing % 60;
                timeSinceLastPing /= 60;
                int minutes = timeSinceLastPing % 60;
                timeSinceLastPing /= 60;
                int hours = timeSinceLastPing % 24;
                timeSinceLastPing /= 24;
                int days = timeSinceLastPing;

                String howLongAgo;
                if (days > 0) {
                    howLongAgo = String.format(Locale.US, "%d days, %d hours", days, hours);
                } else if (hours > 0) {
                    howLongAgo = String.format(Locale.US, "%d hours, %d minutes", hours, minutes);
                } else {
                    howLongAgo = String.format(Locale.US, "%d minutes, %d seconds", minutes, seconds);
                }

                // log the amount of time since the last ping in the trace log
                Log.i("BaronWx:LocUpdate", String.format("Skipping ping (last one was %s ago)", howLongAgo));
            }
            else {
                Log.i("BaronWx:LocUpdate", "Pinging server");

                // start background task to handle the ping.
                new AsyncTask<Void, Void, Object>() {
                    @Override
                    protected Object doInBackground(Void... voids) {
                        return sendPing();
                    }

                    private Object sendPing() {
                        BaronWebConnector.Request beacon = new BaronWebConnector.Request(
                                String.format(Locale.US, "saftnet/accounts/%1$d/ping", accountId)
                        );
                        beacon.setServer(BaronWebConnector.TargetServer.MOBILE);
                        beacon.setMethod(BaronWebConnector.Method.PUT);

                        // Null means the ping failed; any non-null object marks success for
                        // onPostExecute.
                        Object retval = null;
                        try {
                            webConnector.fetchBlob(beacon); // no point retaining a reference to the returned blob
                            retval = new Object();
                        } catch (IOException ex) {
                            String msg = ex.getMessage();
                            Log.e("BaronWx:LocUpdate", String.format("Error: %1$s", msg));
                        }

                        return retval;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        pingInProgress = false;
                        if (result != null) { // a non-null result means the ping succeeded.
                            // Only a successful ping updates the time, and it stores the time
                            // captured before the request, so a failed ping is retried at the next
                            // hourly check.
                            lastPingTime = currentTimeMillis;
                        }
                    }
                }.execute();

                // onPostExecute is posted to the main thread and cannot run before this method
                // returns, so the flag is always set before it is cleared.
                pingInProgress = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("BaronWx:LocUpdate", "Service stopped");
        // remove the callbacks before stopping the service.
        handler.removeCallbacks(pingRunnable);
        // cancel the location updates that were requested under the source UpdateRequestSource.SERVICE.
        app.cancelLocationUpdates(SybeMexApplication.UpdateRequestSource.SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
