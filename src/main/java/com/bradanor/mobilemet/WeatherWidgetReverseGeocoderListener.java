/*
 * Callback that receives the reverse-geocoded address, or null, for a device location.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.location.Address;
import android.location.Location;

public interface WeatherWidgetReverseGeocoderListener {
	public void setReverseGeocodeAddress(Address address, Location currentLocation, Context context);
}
