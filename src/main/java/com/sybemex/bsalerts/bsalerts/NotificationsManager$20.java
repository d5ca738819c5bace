/*
 * Service request task that reports only whether the call produced a body. A null body goes to
 * failureHandler when one is set; any other string, even an error reply, goes to successHandler.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.HashMap;

final class NotificationsManager$20 extends ServiceRequestTask
{

    final NotificationsManager manager10;
    final CompletionHandler failureHandler;
    final CompletionHandler successHandler;

    NotificationsManager$20(NotificationsManager notificationsmanager, String s, String s1, HashMap hashmap, CompletionHandler completionhandler, CompletionHandler completionhandler1)
    {
        super(notificationsmanager, s, s1, hashmap);
        manager10 = notificationsmanager;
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
        // The base task handles the result before either callback fires.
        super.handleResult(s);
        if(s == null)
        {
            if(failureHandler != null)
                failureHandler.handle();
            return;
        } else
        {
            successHandler.handle();
            return;
        }
    }
}
