package com.bradanor.mobilemet;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for {@link WeatherConditionFragment}.
 */
final class WeatherViewHolder {
	/**
	 * One word describing the condition - for example, "Cloudy", "Thunderstorm", etc.
	 */
	TextView conditionText;
	/**
	 * A large icon illustrating the weather condition.
	 */
	ImageView icon;
	/**
	 * The current, actual, temperature.
	 */
	TextView temperatureText;
	/**
	 * Sustained wind speed and direction.
	 */
	TextView windText;
	/**
	 * The visibility reading.
	 */
	TextView visibilityText;
	/**
	 * The current dew point.
	 */
	TextView dewpointText;
	/**
	 * Relative humidity
	 */
	TextView humidityText;
	/**
	 * Atmospheric pressure
	 */
	TextView pressureText;
	/**
	 * Max gust speed.
	 */
	TextView gustText;

	/**
	 * The owning fragment is fixed at construction; the view fields start null and must be
	 * assigned before use.
	 */
	final WeatherConditionFragment fragment;

	WeatherViewHolder(WeatherConditionFragment fragment) {
		this.fragment = fragment;
	}
}
