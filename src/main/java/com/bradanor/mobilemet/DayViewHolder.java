/*
 * Keeps the views of one inflated day row, stored as that row's tag, so the adapter can refill a
 * recycled row without finding its views again.
 */
package com.bradanor.mobilemet;

import android.widget.ImageView;
import android.widget.TextView;

final class DayViewHolder
{
    final WeatherLandingAdapter adapter;

    public ImageView iconView;
    public TextView titleText;
    public TextView descText;
    public TextView lowTempText;
    public TextView highTempText;
    public TextView dayPrecipText;
    public TextView nightPrecipText;

    DayViewHolder(WeatherLandingAdapter adapter)
    {
        this.adapter = adapter;
    }
}
