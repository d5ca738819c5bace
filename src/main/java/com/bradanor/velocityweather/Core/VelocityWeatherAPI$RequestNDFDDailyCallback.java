package com.bradanor.velocityweather.Core;

public interface VelocityWeatherAPI$RequestNDFDDailyCallback {
    /**
     * One call carries both the daily forecast and the error.
     */
    void onResponse(DailyForecast dailyForecast, Throwable error);
}
