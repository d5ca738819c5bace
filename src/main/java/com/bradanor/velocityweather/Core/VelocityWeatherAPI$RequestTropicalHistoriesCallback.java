package com.bradanor.velocityweather.Core;

import java.util.List;

/**
 * Callback for a tropical histories request, handed the list together with a Throwable slot.
 */
public interface VelocityWeatherAPI$RequestTropicalHistoriesCallback
{
	/**
	 * Both arguments arrive in one call, so check tr before using the list.
	 */
	void onResponse(List<TropicalHistory> tropicalHistories, Throwable tr);
}
