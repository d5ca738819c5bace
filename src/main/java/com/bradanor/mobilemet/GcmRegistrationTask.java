/*
 * Runs the blocking GCM register call on a background thread with the project number from
 * resources, and returns null if the call throws. On the main thread, a non-null id is logged to
 * analytics and the log, then saved as the notifications manager's device token before the
 * callback is refreshed. With a null id, only the callback runs, so a callback that checks the
 * token, such as the registration loop, can try again.
 */
package com.bradanor.mobilemet;

import android.os.AsyncTask;
import android.util.Log;

import com.sybemex.bsalerts.bsalerts.NotificationsManager;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers with GCM off the main thread. onPostExecute runs on the main thread, stores a returned
 * token, and calls the callback whether or not a token came back.
 */
final class GcmRegistrationTask
        extends AsyncTask<Void, Void, String> {
    final SybeMexApplication application;
    final GoogleCloudMessaging gcm;
    final SybeMexApplication context;
    final Refreshable callback;
    private boolean pending = false;

    GcmRegistrationTask(SybeMexApplication application, GoogleCloudMessaging gcm, SybeMexApplication context, Refreshable callback) {
        this.application = application;
        this.gcm = gcm;
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected final String doInBackground(Void... params) {
        return registerWithGcm();
    }

    @Override
    protected final void onPostExecute(String registrationId) {
        if (registrationId != null) {
            FlurryAgent.logEvent("Switching GCM key with updated registration ID");
            Log.i("BaronWx:App", "Switching GCM key with updated registration ID");
            // The token is stored before refresh, so a callback that reads the token sees the new
            // value.
            NotificationsManager.getInstance(this.context).setDeviceToken(registrationId);
            if (this.callback != null) {
                this.callback.refresh();
            }
        } else if (this.callback != null) {
            this.callback.refresh();
        }
    }

    private String registerWithGcm() {
        String gcmKey = null;
        try {
            // register throws IOException on failure, and null is returned in that case.
            gcmKey = this.gcm.register(this.application.getString(R.string.gcmProjectNumber));
        } catch (IOException e) {
            // Only a stack trace is printed; the caller learns of the failure only from the null
            // result.
            e.printStackTrace();
        }
        return gcmKey;
    }
}
