/*
 * Base holding a station and its Condition observation for a sensors marker; both are fixed at
 * construction and readable by subclasses.
 */
package com.bradanor.velocityweather.Map.Sensors;

import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.Station;

/**
 * A station with its latest observation, as shown on the sensors layer.
 */
public abstract class SensorModel {

    protected final Station station;
    protected final Condition metar;

    public SensorModel(Station station, Condition metar) {
        this.station = station;
        this.metar = metar;
    }
}
