/*
 * Groups one day's daytime and nighttime Forecast with its highest and lowest temperature as
 * public fields, each null until assigned.
 */
package com.bradanor.velocityweather.Core;

/**
 * One day's forecast: its daytime and nighttime periods and the day's temperature range.
 */
public class DailyForecast {
    public Forecast daytimeForecast;
    public Forecast nighttimeForecast;
    public DataValue temperatureMax;
    public DataValue temperatureMin;
}
