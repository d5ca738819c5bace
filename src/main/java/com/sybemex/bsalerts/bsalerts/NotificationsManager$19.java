/*
 * Service request task whose result is checked only for an invalid-access-key error. When one is
 * found, it asks the manager to generate and upload new access keys, then pings again on success;
 * a failure of that step is ignored.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class NotificationsManager$19 extends ServiceRequestTask
{

    final NotificationsManager manager9;

    NotificationsManager$19(NotificationsManager notificationsmanager, String s, String s1, HashMap hashmap)
    {
        super(notificationsmanager, s, s1, hashmap);
        manager9 = notificationsmanager;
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
        if(s != null)
        {
            JSONObject jsonobject = null;
            try
            {
                jsonobject = new JSONObject(s);
            }
            catch(JSONException jsonexception)
            {
                jsonexception.printStackTrace();
            }
            // A body that fails to parse leaves jsonobject null, and that null is still passed to
            // the check.
            if(NotificationsManager.isInvalidAccessKeyError(jsonobject))
                manager9.generateAndUpdateNewAccessKeys(new NotificationsManager$19$1(this), new NotificationsManager$19$2(this));
        }
    }
}
