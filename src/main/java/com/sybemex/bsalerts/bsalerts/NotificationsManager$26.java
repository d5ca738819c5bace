/*
 * Service request task that asks the service for an access key pair and hands it to keysHandler
 * without storing it. A null body, or a body that is not JSON, goes to failureHandler when one is
 * set. A parsed object reaches keysHandler even when fields are missing.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class NotificationsManager$26 extends ServiceRequestTask
{

    final NotificationsManager manager11;
    final CompletionHandler failureHandler;
    final AccessKeysCompletionHandler keysHandler;

    NotificationsManager$26(NotificationsManager notificationsmanager, String s, String s1, HashMap hashmap, CompletionHandler completionhandler, AccessKeysCompletionHandler accesskeyscompletionhandler)
    {
        super(notificationsmanager, s, s1, hashmap);
        manager11 = notificationsmanager;
        failureHandler = completionhandler;
        keysHandler = accesskeyscompletionhandler;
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
                // A missing key field logs the exception and leaves key null, so a reply holding
                // only secret yields handle(null, secret).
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
            // keysHandler may be null, in which case a parsed reply is dropped and neither
            // callback runs.
            if(keysHandler != null)
                keysHandler.handle(key, secret);
        }
        else
        if(failureHandler != null)
            failureHandler.handle();
    }
}
