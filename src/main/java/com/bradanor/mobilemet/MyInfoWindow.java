/*
 * An info-window content view for map markers that inflates map_info_window into itself. For each
 * marker it finds the place pin and fills in the name, a current-conditions line with an icon, and
 * the first active alert. Data comes from the host activity's weather data fetcher and units
 * conversion. The activity's progress bar is refreshed after each fill. getInfoWindow returns
 * null, so the map keeps its default frame and asks only for these contents.
 */
package com.bradanor.mobilemet;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MyInfoWindow extends FrameLayout implements GoogleMap.InfoWindowAdapter
{
    private TextView titleView;

    private TextView conditionsView;

    private TextView alertView;

    private ImageView iconView;

    private ImageView alertIconView;

    private TiledProductsActivityBase mapActivity;

    public MyInfoWindow(Context context, Activity activity, TiledProductsActivityBase map)
    {
        super(context);

        this.mapActivity = map;

        // The layout is attached to this FrameLayout, so the findViewById calls below search it.
        LayoutInflater inflater = activity.getLayoutInflater();
        inflater.inflate(R.layout.map_info_window, this);

        titleView = (TextView) findViewById(R.id.info_title);
        conditionsView = (TextView) findViewById(R.id.info_conditions);
        alertView = (TextView) findViewById(R.id.info_alert);
        iconView = (ImageView) findViewById(R.id.weather_icon);
        alertIconView = (ImageView) findViewById(R.id.alert_icon);
    }

    protected void updateCurrentConditions(TiledProductsActivityBase.PlacePin fpin)
    {
        titleView.setText(fpin.name);

        // The result is used without a null check, so queryLocation must return a QuickInfo for
        // every pin.
        WeatherDataFetcher.QuickInfo quickInfo = this.mapActivity.weatherDataFetcher.queryLocation(fpin.id,
                fpin.loc.latitude, fpin.loc.longitude, true);

        WeatherDataFetcher.CurrentConditions current_conditions = quickInfo.currentConditions;

        if (current_conditions != null && current_conditions.report != null)
        {
            Util.MetarWrapper report = new Util.MetarWrapper(current_conditions.report, this.mapActivity.unitsConversion, null);

            // Produces the temperature, then ", Wind ", then the wind text, both already formatted
            // by the wrapper in the activity's units.
            final String currentConditionsLine = String.format("%1$s, Wind %2$s", report.getTemperature(), report.getWind());
            conditionsView.setText(currentConditionsLine);

            // Show the image for the conditions
            WeatherImageLookupTable.WeatherImageIds imageIds = report.getWeatherImages();
            // Starts from the day icon and switches to the night one when the report is not
            // daylight. A value of -1 means there is no icon, and then the view is hidden instead
            // of being given a resource.
            int icon_image_id = imageIds.dayStandard;
            boolean isDaylight = report.getDaylight();
            if (!isDaylight)
            {
                icon_image_id = imageIds.nightStandard;
            }
            if (icon_image_id == -1)
            {
                iconView.setVisibility(View.INVISIBLE);
            }
            else
            {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(icon_image_id);
            }
        }
        else
        {
            // Hide the image when there are no current conditions
            iconView.setVisibility(View.INVISIBLE);
            conditionsView.setText("--");
        }

        WeatherDataFetcher.NWSAlerts forecast = quickInfo.nwsAlerts;

        // This stays null when alert data arrived but holds no alerts, which hides the text. It
        // becomes "--" when no alert data came back. Otherwise it holds the type of the first
        // alert.
        String severeLine = null;

        if (forecast != null)
        {
            if (forecast != null && forecast.alerts != null && forecast.alerts.length > 0)
            {
                // Only the first alert's type is shown, even when several are present.
                severeLine = forecast.alerts[0].type;
                alertIconView.setVisibility(View.VISIBLE);
            }
            else
            {
                // Turn off the warning icon if we didn't get any alerts
                alertIconView.setVisibility(View.GONE);
            }
        }
        else
        {
            severeLine = "--";
            alertIconView.setVisibility(View.GONE);
        }

        if (severeLine != null)
        {
            alertView.setText(severeLine);
            alertView.setVisibility(View.VISIBLE);
        }
        else
        {
            alertView.setVisibility(View.GONE);
        }
        this.mapActivity.updateProgressBar();
    }

    @Override
    public View getInfoWindow(Marker marker)
    {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker)
    {
        // A marker with no pin entry gets this view back without any of its fields filled.
        TiledProductsActivityBase.PlacePin fpin = this.mapActivity.pinMarkerIndex.get(marker);

        if (fpin != null)
        {
            updateCurrentConditions(fpin);
        }

        return this;
    }
}
