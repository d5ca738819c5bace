package com.bradanor.velocityweather.GroundOverlays;

import com.google.android.gms.maps.model.LatLng;

import java.math.BigInteger;
import java.util.List;

final class CachedAlertPolygon
{
	public final int id;
	public final List<LatLng> points;
	public final BigInteger digest;
	
	public CachedAlertPolygon(int id, List<LatLng> points, byte[] digest)
	{
		this.id = id;
		this.points = points;
		// The MD5 bytes become a signed BigInteger, giving a value whose equals compares whole
		// digests.
		this.digest = new BigInteger(digest);
	}
	
}
