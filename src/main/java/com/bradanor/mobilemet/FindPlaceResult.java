/*
 * Immutable search hit with latitude, longitude and country. toString returns only the name
 * because ArrayAdapter displays toString.
 */
package com.bradanor.mobilemet;

/**
 * A place found by the search; the list shows its caption.
 */
final class FindPlaceResult {
	final String name;
	final double lat;
	final double lon;
	final String country;

	FindPlaceResult(String name, double lat, double lon, String country) {
		this.name = name;
		this.lat = lat;
		this.lon = lon;
		this.country = country;
	}

	@Override
	public String toString() {
		return name;
	}
}
