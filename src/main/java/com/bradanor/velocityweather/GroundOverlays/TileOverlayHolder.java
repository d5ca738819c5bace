package com.bradanor.velocityweather.GroundOverlays;

import com.google.android.gms.maps.model.GroundOverlay;

final class TileOverlayHolder
{
	final TileManager manager;
	public GroundOverlay primaryOverlay;
	public GroundOverlay secondaryOverlay;
	/**
	 * Starts at TileState.INITIAL, index 0, with no pending key.
	 */
	int state;
	int index;
	TileKey pending;
	boolean hidden;
	
	private TileOverlayHolder(TileManager manager)
	{
		this.manager = manager;
		this.primaryOverlay = null;
		this.secondaryOverlay = null;
		state = TileState.INITIAL;
		index = 0;
		pending = null;
		hidden = false;
	}
	
	TileOverlayHolder(TileManager manager, byte ignored)
	{
		this(manager);
	}
	
	/**
	 * The null checks let this run before any overlay has been added.
	 */
	public final void removeOverlays()
	{
		if (primaryOverlay != null)
			primaryOverlay.remove();
		if (secondaryOverlay != null)
			secondaryOverlay.remove();
		primaryOverlay = null;
	}
	
}
