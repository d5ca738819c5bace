/*
 * Receives delete, landscape add-location and current-location checkbox events from
 * AlertLocationsAdapter.
 */
package com.sybemex.bsalerts.bsalerts;

public interface AlertLocationsAdapterMenuListener
{
    /**
     * i is the adapter position, so the matching location index is i - 1.
     */
    public void deleteAtIndex(int i);
    public void addNewLocationLandscape();
    public void changedCurrentLocationCheckbox(boolean checked);
}
