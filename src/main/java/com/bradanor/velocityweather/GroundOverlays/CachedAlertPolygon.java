/*
 * Immutable alert polygon holding its fill color, map points and MD5 fingerprint.
 */
package com.bradanor.velocityweather.GroundOverlays;

import com.google.android.gms.maps.model.LatLng;

import java.math.BigInteger;
import java.util.List;

final class CachedAlertPolygon
{
	public final int color;
	public final List<LatLng> points;
	public final BigInteger digest;
	
	public CachedAlertPolygon(int color, List<LatLng> points, byte[] digest)
	{
		this.color = color;
		this.points = points;
		// new BigInteger(byte[]) reads the bytes as a signed big-endian number, giving one value
		// with equals and hashCode.
		this.digest = new BigInteger(digest);
	}
	
}
