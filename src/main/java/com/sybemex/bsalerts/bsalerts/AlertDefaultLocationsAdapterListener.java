/*
 * Callbacks through which the adapter passes switch toggles and delete taps for one location.
 */
package com.sybemex.bsalerts.bsalerts;

public interface AlertDefaultLocationsAdapterListener {

    void toggleLocationEnabled(StnLocation location, boolean isChecked);

    void deleteLocation(StnLocation location);
}
