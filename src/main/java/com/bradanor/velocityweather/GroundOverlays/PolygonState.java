/*
 * Pairs a map polygon with a visibility flag that starts out true.
 */
package com.bradanor.velocityweather.GroundOverlays;

import com.google.android.gms.maps.model.Polygon;

final class PolygonState
{
	public boolean visible;
	public final Polygon polygon;
	
	public PolygonState(Polygon polygon)
	{
		this.visible = true;
		this.polygon = polygon;
	}
	
}
