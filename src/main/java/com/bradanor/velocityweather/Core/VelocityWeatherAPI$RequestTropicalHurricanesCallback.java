package com.bradanor.velocityweather.Core;

import java.util.List;

/**
 * Callback for a tropical hurricanes request, handed the list together with a Throwable slot.
 */
public interface VelocityWeatherAPI$RequestTropicalHurricanesCallback
{
	/**
	 * Both arguments arrive in one call, so check tr before using the list.
	 */
	void onResponse(List<TropicalHurricane> hurricanes, Throwable tr);
}
