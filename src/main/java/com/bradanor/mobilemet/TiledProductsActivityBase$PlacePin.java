package com.bradanor.mobilemet;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Map pin state. The marker may be null; savePinState saves infoWindowShown and restorePins
 * replays it.
 */
public class TiledProductsActivityBase$PlacePin {
	final TiledProductsActivityBase activity;
	public int id;
	public boolean stillPresent;
	public String name;
	public LatLng loc;
	public TiledProductsActivityBase$PinStyle style;
	public Marker marker;
	public boolean infoWindowShown;
	public boolean selected;

	protected TiledProductsActivityBase$PlacePin(TiledProductsActivityBase activity) {
		this.activity = activity;
		infoWindowShown = false;
		selected = false;
	}
}
