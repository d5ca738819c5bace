package com.bradanor.velocityweather.Core;

import java.util.List;

/**
 * Callback for a tropical cones request, handed the list together with a Throwable slot.
 */
public interface VelocityWeatherAPI$RequestTropicalConesCallback
{
	/**
	 * Both arguments arrive in one call, so check tr before using the list.
	 */
	void onResponse(List<TropicalCone> tropicalCones, Throwable tr);
}
