package com.bradanor.velocityweather.Core;

public interface VelocityWeatherAPI$RequestNDFDHourlyCallback {
    /**
     * One call carries both the hourly forecast and the error.
     */
    void onResponse(Forecast forecast, Throwable error);
}
