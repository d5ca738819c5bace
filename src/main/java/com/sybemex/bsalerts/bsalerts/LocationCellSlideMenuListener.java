/*
 * Single-method listener, selectedDelete, which receives a Location together with an int position.
 */
package com.sybemex.bsalerts.bsalerts;

import android.location.Location;

public interface LocationCellSlideMenuListener {

    public void selectedDelete(Location location, int position);
}
