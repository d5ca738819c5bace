/*
 * Holds menu resource identifiers, passed to MenuInflater.inflate to build menus.
 */
package com.sybemex.bsalerts.bsalerts;

public final class R$menu {
    public static final int add_location_menu = 2131689472;
    public static final int alerts_container_menu = 2131689474;

}
