/*
 * Hands the list of parsed TAFs to the owner's callback on the handler's thread. If the owner's
 * request is null or canceled by then, the callback gets null and a "The request was canceled"
 * Throwable instead.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

final class TafsDelivery implements Runnable {
    final List tafs;
    final TafsParser parser;

    TafsDelivery(TafsParser parser, List list) {
        this.parser = parser;
        this.tafs = list;
    }

    @Override
    public final void run() {
        if (this.parser.owner.request != null && !this.parser.owner.request.isCanceled()) {
            this.parser.owner.callback.onResponse(this.tafs, null);
        } else {
            this.parser.owner.callback.onResponse(null, new Throwable("The request was canceled"));
        }
    }
}
