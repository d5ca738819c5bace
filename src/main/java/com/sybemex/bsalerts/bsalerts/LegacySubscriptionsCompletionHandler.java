/*
 * Callback receiving a list of LegacySubscription holders, each with a String code and a boolean
 * enabled flag.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.List;

public interface LegacySubscriptionsCompletionHandler {

    public void handle(List<LegacySubscription> subscriptions);

    public class LegacySubscription {

        public String code;
        public boolean enabled;
    }
}
