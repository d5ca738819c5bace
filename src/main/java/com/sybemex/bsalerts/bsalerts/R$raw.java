/*
 * Holds one raw resource identifier, readable as a stream through Resources.openRawResource.
 */
package com.sybemex.bsalerts.bsalerts;

public final class R$raw {
    public static final int gtm_analytics = 2131099648;
}
