/*
 * Holds up to two ground overlays for one tile slot, together with its loading state: a TileState
 * value, a count of child loads still awaited, a pending key and a loaded flag. removeOverlays
 * takes whichever overlays exist off the map.
 */
package com.bradanor.velocityweather.GroundOverlays;

import com.google.android.gms.maps.model.GroundOverlay;

final class TileOverlayHolder
{
	final TileManager manager;
	public GroundOverlay primaryOverlay;
	public GroundOverlay secondaryOverlay;
	/**
	 * Starts at TileState.INITIAL, waitingChildren 0, with no pending key.
	 */
	int state;
	int waitingChildren;
	TileKey pending;
	boolean loaded;
	
	TileOverlayHolder(TileManager manager)
	{
		this.manager = manager;
		this.primaryOverlay = null;
		this.secondaryOverlay = null;
		state = TileState.INITIAL;
		waitingChildren = 0;
		pending = null;
		loaded = false;
	}
	
	public final void removeOverlays()
	{
		if (primaryOverlay != null)
			primaryOverlay.remove();
		if (secondaryOverlay != null)
			secondaryOverlay.remove();
		primaryOverlay = null;
	}
	
}
