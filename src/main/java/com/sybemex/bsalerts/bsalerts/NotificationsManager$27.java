/*
 * Service request task that fetches a new access key pair and stores it. The key and secret are
 * written to target, manager12 is saved, and successHandler runs when one is set. A null body or
 * unparseable JSON goes to failureHandler instead, when one is set.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class NotificationsManager$27 extends ServiceRequestTask
{

    final NotificationsManager manager12;
    final CompletionHandler failureHandler;
    /**
     * The keys are written to target, while save is called on manager12.
     */
    final NotificationsManager target;
    final CompletionHandler successHandler;

    NotificationsManager$27(NotificationsManager notificationsmanager, String s, String s1, HashMap hashmap, CompletionHandler completionhandler, NotificationsManager notificationsmanager1, CompletionHandler completionhandler1)
    {
        super(notificationsmanager, s, s1, hashmap);
        manager12 = notificationsmanager;
        failureHandler = completionhandler;
        target = notificationsmanager1;
        successHandler = completionhandler1;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        handleResult((String)obj);
    }

    @Override
    protected final void handleResult(String s)
    {
        super.handleResult(s);
        // A null body means the request failed, and nothing is stored.
        if(s == null)
        {
            if(failureHandler != null)
                failureHandler.handle();
            return;
        }
        JSONObject jsonobject = null;
        try
        {
            jsonobject = new JSONObject(s);
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        if(jsonobject != null)
        {
            String key = null;
            try
            {
                // A missing field logs the exception and stays null, and that null is still stored
                // below, replacing any existing key or secret.
                key = (String)jsonobject.get("key");
            }
            catch(JSONException jsonexception4)
            {
                jsonexception4.printStackTrace();
            }
            String secret = null;
            try
            {
                secret = (String)jsonobject.get("secret");
            }
            catch(JSONException jsonexception5)
            {
                jsonexception5.printStackTrace();
            }
            target.setSharedAccessKey(key);
            target.setSharedAccessKeySecret(secret);
            // Saving after both setters persists the pair together before success is reported.
            manager12.save();
            if(successHandler != null)
                successHandler.handle();
            return;
        }
        if(failureHandler != null)
            failureHandler.handle();
    }
}
