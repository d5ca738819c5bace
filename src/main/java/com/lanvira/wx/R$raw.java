/*
 * Holds one raw-resource ID, 2131099648, which is 0x7F060000.
 */
package com.lanvira.wx;

public final class R$raw {
    public static final int gtm_analytics = 2131099648;

    public R$raw() {
    }
}
