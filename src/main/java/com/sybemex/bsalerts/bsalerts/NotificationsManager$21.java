/*
 * Continuation run after one location from a list has been processed. While more than one entry
 * remains, it hands the tail back to processLocations, so the list is walked one item per
 * callback. At the last entry it settles the location named kMobileLocationName according to
 * keepMobile, then reports success.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.List;

final class NotificationsManager$21
        implements CompletionHandler
{

    final NotificationsManager manager;
    final List locations;
    final boolean keepMobile;
    final CompletionHandler successHandler;
    final CompletionHandler failureHandler;

    NotificationsManager$21(NotificationsManager notificationsmanager, List list, boolean flag, CompletionHandler completionhandler, CompletionHandler completionhandler1)
    {
        manager = notificationsmanager;
        locations = list;
        keepMobile = flag;
        successHandler = completionhandler;
        failureHandler = completionhandler1;
    }

    @Override
    public final void handle()
    {
        // Also true for an empty list. Example: three entries recurse with two, then with one, and
        // that last call ends here.
        if ((locations.size() - 1) <= 0)
        {
            StnLocation mobilelocation = manager.getLocationWithName(NotificationsManager.kMobileLocationName);
            // With keepMobile set, a mobile location that has a uuid is deleted through the
            // manager; one without a uuid is only removed from manager.locations.
            if(mobilelocation != null && mobilelocation.getUuid() != null && keepMobile)
                manager.deleteLocation(mobilelocation, true, new NotificationsManager$21$1(this), failureHandler);
            else
            if(mobilelocation != null && keepMobile)
            {
                manager.locations.remove(NotificationsManager.kMobileLocationName);
                if(successHandler != null)
                {
                    successHandler.handle();
                    return;
                }
            } else
            if(successHandler != null)
            {
                successHandler.handle();
                return;
            }
        } else
        {
            List tail = locations.subList(1, locations.size());
            NotificationsManager.processLocations(manager, tail, keepMobile, successHandler, failureHandler);
            return;
        }
    }
}
