package com.bradanor.mobilemet;

import android.location.Location;

/**
 * Told about new device fixes and about selection changes. A selection with id -1 and a null name
 * means the current location.
 */
public abstract interface SybeMexApplication$OnLocationChangeListener {

    public abstract void onDeviceLocationChanged(Location deviceLocation);

    public abstract void onSelectedLocationChanged(int locationId, double latitude, double longitude, String locationName);

}
