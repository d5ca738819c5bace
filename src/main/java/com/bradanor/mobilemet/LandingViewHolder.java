/*
 * Groups two image views and eight text views of one landing page display together with the page
 * they belong to.
 */
package com.bradanor.mobilemet;

import android.widget.ImageView;
import android.widget.TextView;

final class LandingViewHolder
{
    final WeatherLandingPage page;

    ImageView primaryIcon;
    TextView timeText;
    TextView titleText;
    TextView alertText;
    ImageView secondaryIcon;
    TextView tempText;
    TextView popText;
    TextView statusText;
    TextView detailText;
    TextView windText;

    LandingViewHolder(WeatherLandingPage page)
    {
        this.page = page;
    }
}
