/*
 * Merges received legacy subscriptions into the subscription map of the first stored location:
 * each alert type takes the enabled flag of the legacy entry with the same code, or keeps its
 * current flag if no entry matches. That same map object is then set on every location and sent
 * with updateSubscriptions.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

final class NotificationsManager$17 implements LegacySubscriptionsCompletionHandler {
    final NotificationsManager manager;
    final CompletionHandler handler;
    final CompletionHandler followUpHandler;

    @Override
    public final void handle(List<LegacySubscriptionsCompletionHandler$LegacySubscription> subscriptions) {
        Collection<StnLocation> locations = this.manager.locations.values();
        // Requires at least one stored location, since toArray()[0] on an empty collection throws
        // ArrayIndexOutOfBoundsException.
        HashMap<String, AlertType> newSubscriptions = ((StnLocation) locations.toArray()[0]).getSubscriptions();
        for (AlertType at : newSubscriptions.values()) {
            boolean enabledFound = at.isSubscribed();
            // The first legacy entry with a matching code wins; later duplicates are ignored.
            for (LegacySubscriptionsCompletionHandler$LegacySubscription sub : subscriptions) {
                if (at.getCode().equals(sub.code)) {
                    enabledFound = sub.enabled;
                    break;
                }
            }
            at.setSubscribed(enabledFound);
        }
        for (StnLocation loc : locations) {
            // Every location receives the same map instance, not a separate copy made here.
            loc.setSubscriptions(newSubscriptions);
        }
        this.manager.updateSubscriptions(this.handler, this.followUpHandler);
    }

    NotificationsManager$17(NotificationsManager this$0, CompletionHandler handler, CompletionHandler completionHandler) {
        this.manager = this$0;
        this.handler = handler;
        this.followUpHandler = completionHandler;
    }
}
