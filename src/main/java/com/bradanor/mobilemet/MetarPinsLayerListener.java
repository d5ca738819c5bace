/*
 * Callbacks through which MetarPinsLayer reports map clicks and long clicks, and clicks on its own
 * markers and their info windows.
 */
package com.bradanor.mobilemet;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public interface MetarPinsLayerListener
{
    public void metarPinsLayerOnInfoWindowClick(Marker marker);

    public void metarPinsLayerOnMarkerClick(Marker m);

    public void metarPinsLayerOnMapClick(LatLng coord);

    public void metarPinsLayerOnMapLongClick(LatLng coord);

}
