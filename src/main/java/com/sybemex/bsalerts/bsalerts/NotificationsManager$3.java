/*
 * Service request task that handles the activation reply. A reply carrying a subscriber field
 * marks the manager loggedIn, saves it and calls successHandler. An invalid-access-key error
 * regenerates the keys and retries activate through NotificationsManager$3$1. Any other reply, a
 * null body or a parse error goes to failureHandler when one is set.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class NotificationsManager$3 extends ServiceRequestTask
{

    final NotificationsManager manager13;
    final CompletionHandler failureHandler;
    final CompletionHandler successHandler;

    NotificationsManager$3(NotificationsManager notificationsmanager, String s, String s1, HashMap hashmap, CompletionHandler completionhandler, CompletionHandler completionhandler1)
    {
        super(notificationsmanager, s, s1, hashmap);
        manager13 = notificationsmanager;
        failureHandler = completionhandler;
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
        JSONObject jsonobject;
        boolean flag;

        super.handleResult(s);
        if(s == null)
        {
            if(failureHandler != null)
                failureHandler.handle();
        } else
        {
            jsonobject = null;
            flag = false;
            try
            {
                jsonobject = new JSONObject(s);
                // get throws JSONException for a missing key, so flag stays false and the reply
                // counts as a failure unless it is an invalid-key error.
                if(jsonobject.get("subscriber") != null)
                    flag = true;
            }
            catch(JSONException jsonexception)
            {
                jsonexception.printStackTrace();
            }
            // The invalid-key check comes first, and it also receives a null jsonobject when
            // parsing failed.
            if(NotificationsManager.isInvalidAccessKeyError(jsonobject))
                manager13.generateAndUpdateNewAccessKeys(new NotificationsManager$3$1(this), failureHandler);
            else
            if(jsonobject != null && flag)
            {
                manager13.loggedIn = true;
                manager13.save();
                if(successHandler != null)
                    successHandler.handle();
            } else
            if(failureHandler != null)
                failureHandler.handle();
        }
    }
}
