/*
 * Receives the legacy locations loaded for an account and drives the migration. A null or empty
 * list goes straight to createLocation and then addLocation. Otherwise the list is filtered and
 * passed to processLocations, followed by the same create and add steps, with every failure routed
 * to the outer failureHandler.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class NotificationsManager$22$1
        implements LegacyLocationsCompletionHandler
{

    final NotificationsManager$22 owner;

    NotificationsManager$22$1(NotificationsManager$22 notificationsmanager$22)
    {
        owner = notificationsmanager$22;
    }

    @Override
    public final void handle(List<LegacyLocationsCompletionHandler.LegacyLocation> list)
    {
        if(list != null && list.size() != 0)
        {
            // flag is set when an entry named kMobileLocationName sits at exactly 0.0, 0.0; the
            // scan stops at the first such entry.
            boolean flag = false;
            Iterator iterator = list.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                LegacyLocationsCompletionHandler.LegacyLocation legacylocation = (LegacyLocationsCompletionHandler.LegacyLocation)iterator.next();
                if(legacylocation.name.equals(NotificationsManager.kMobileLocationName) && legacylocation.lat == 0.0D && legacylocation.lon == 0.0D)
                {
                    flag = true;
                    break;
                }
            } while(true);
            ArrayList arraylist = new ArrayList();
            Iterator iterator1 = list.iterator();
            do
            {
                if(!iterator1.hasNext())
                    break;
                LegacyLocationsCompletionHandler.LegacyLocation legacylocation1 = (LegacyLocationsCompletionHandler.LegacyLocation)iterator1.next();
                // When flag is set, every entry with the mobile name is dropped, not only the one
                // at zero coordinates; otherwise all entries are kept. flag is then passed on as
                // keepMobile.
                if(!legacylocation1.name.equals(NotificationsManager.kMobileLocationName) || !flag)
                    arraylist.add(legacylocation1);
            } while(true);
            NotificationsManager.processLocations(owner.manager, arraylist, flag, new NotificationsManager$22$1$2(this), owner.failureHandler);
        } else
        {
            NotificationsManager.createLocation(owner.manager, owner.email, new NotificationsManager$22$1$1(this), owner.failureHandler);
        }
    }
}
