/*
 * Caches the views of one forecast row, including separate day and night precipitation fields,
 * plus the adapter that owns the row.
 */
package com.bradanor.mobilemet;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one forecast row.
 */
final class ForecastRowHolder {
	final ForecastAdapter adapter;
	ImageView iconView;
	TextView weatherView;
	TextView dayNameView;
	TextView windView;
	TextView maxTempView;
	TextView minTempView;
	TextView dayPrecipView;
	TextView nightPrecipView;

	ForecastRowHolder(ForecastAdapter adapter) {
		this.adapter = adapter;
	}
}
