/*
 * Hands the list of parsed local storm reports to the owner's callback on the handler's thread. If
 * the owner's request is null or canceled by then, the callback gets null and a "The request was
 * canceled" Throwable instead.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

final class SecondLocalStormReportsDelivery implements Runnable {
    final List reports;
    final SecondLocalStormReportsParser parser;

    SecondLocalStormReportsDelivery(SecondLocalStormReportsParser parser, List list) {
        this.parser = parser;
        this.reports = list;
    }

    @Override
    public final void run() {
        if (this.parser.owner.request != null && !this.parser.owner.request.isCanceled()) {
            this.parser.owner.callback.onResponse(this.reports, null);
        } else {
            this.parser.owner.callback.onResponse(null, new Throwable("The request was canceled"));
        }
    }
}
