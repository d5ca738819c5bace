/*
 * Background task that registers with Google Cloud Messaging using manager.gcmProjectNumber. Back
 * on the main thread, it stores the returned registration id as target.deviceToken.
 */
package com.sybemex.bsalerts.bsalerts;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

final class NotificationsManager$23 extends AsyncTask
{

    private boolean busy = false;
    final NotificationsManager manager;
    final GoogleCloudMessaging messaging;
    final NotificationsManager target;

    NotificationsManager$23(NotificationsManager notificationsmanager, GoogleCloudMessaging googlecloudmessaging, NotificationsManager notificationsmanager1)
    {
        super();
        manager = notificationsmanager;
        messaging = googlecloudmessaging;
        target = notificationsmanager1;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return fetchRegistrationId();
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        String registrationId = (String)obj;
        // A failed registration returns null, which leaves any earlier deviceToken in place.
        if(registrationId != null)
            target.deviceToken = registrationId;
    }

    private String fetchRegistrationId()
    {
        try
        {
            String projectNumber = manager.gcmProjectNumber;
            // register blocks on the network, which is why it runs in doInBackground rather than
            // on the main thread.
            String registrationId = messaging.register(projectNumber);
            return registrationId;
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
            return null;
        }
    }
}
