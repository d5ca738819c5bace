/*
 * Holds one API request's results: tropical histories and cones in copy-on-write lists, which
 * allow concurrent adds and iteration, plus any error raised.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class VelocityWeatherAPI$RequestState
{
	final VelocityWeatherAPI api;
	
	List<TropicalHistory> histories;
	List<TropicalCone> cones;
	
	Throwable error;
	
	VelocityWeatherAPI$RequestState(VelocityWeatherAPI api)
	{
		this.api = api;
		this.histories = new CopyOnWriteArrayList<TropicalHistory>();
		this.cones = new CopyOnWriteArrayList<TropicalCone>();
	}
	
}
