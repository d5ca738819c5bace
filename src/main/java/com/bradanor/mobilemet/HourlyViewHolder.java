/*
 * Keeps the views of one inflated hourly row, stored as its tag, so a recycled row is refilled
 * without new view lookups.
 */
package com.bradanor.mobilemet;

import android.widget.ImageView;
import android.widget.TextView;

final class HourlyViewHolder
{
    final WeatherLandingAdapter adapter;

    public ImageView iconView;
    public TextView timeText;
    public TextView windText;
    public TextView tempText;
    public TextView precipText;

    HourlyViewHolder(WeatherLandingAdapter adapter)
    {
        this.adapter = adapter;
    }
}
