/*
 * Picks and installs the weather background for the conditions screen in three steps. onPreExecute
 * runs on the UI thread and picks the data: the current METAR report when owner.hourOffset is 0,
 * otherwise one hourly forecast entry. doInBackground loads the chosen drawable and builds a
 * cross-fade from owner.icon. onPostExecute shows the data and sets the background. Every step
 * first checks that tabIndex still equals owner.taskCount, so a task started for an earlier
 * request changes nothing. The task shares owner.icon and owner.previousBackgroundId with later
 * tasks.
 */
package com.bradanor.mobilemet;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;

import java.util.Calendar;

final class BackgroundLoadTask extends AsyncTask {
    final private Resources resources;
    final CurrentConditionsV2 owner;
    Drawable backgroundDrawable = null;
    TransitionDrawable transition = null;
    Util.NDFDHourlyWrapper hourlyWrapper = null;
    Util.MetarWrapper metarWrapper = null;
    /**
     * A value of -1 means there is no drawable to load: either nothing was picked or the pick
     * equals the background already shown.
     */
    int imageResId = -1;
    private String timeLabel = null;
    private final int tabIndex;

    public BackgroundLoadTask (CurrentConditionsV2 conditions,int index) {
        super();
        this.owner = conditions;
        tabIndex = index;
        resources = conditions.getResources();
    }
    @Override
    protected final void onPreExecute () {
        if (tabIndex == owner.taskCount) {
            Util.UnitsConversion unitsConversion = owner.dataFetcher.getUnitsConversion();
            Calendar calendar = Util.parseCalendar(owner.dataFetcher.getTimeZone());
            owner.updateHourLabels(calendar);

            if (owner.hourOffset == 0) {
                final WeatherDataFetcher.CurrentConditions currentConditions = owner.dataFetcher.getCurrentConditions();
                metarWrapper = new Util.MetarWrapper(currentConditions != null ? currentConditions.report : null,unitsConversion,calendar);
                final WeatherImageLookupTable.WeatherImageIds weatherImages = metarWrapper.getWeatherImages();
                imageResId = metarWrapper.getDaylight() ? weatherImages.dayBackground : weatherImages.nightBackground;
            } else {
                // hourOffset counts from 1 for forecasts, so offset 1 reads hourly entry 0.
                final WeatherDataFetcher.ForecastHour hour = owner.dataFetcher.getHourly(owner.hourOffset-1);
                if (hour != null) {
                    calendar.setTime(hour.date);
                    timeLabel = Util.formatTime(calendar,true,true);
                }
                // The wrapper is built even when the hour is missing, with a null report, so
                // onPostExecute still has something to show.
                hourlyWrapper = new Util.NDFDHourlyWrapper(hour != null ? hour.report : null,unitsConversion);
                final WeatherImageLookupTable.WeatherImageIds weatherImages = hourlyWrapper.getWeatherImages();
                imageResId = hourlyWrapper.getDaylight() ? weatherImages.dayBackground : weatherImages.nightBackground;
            }

            // Reusing the current image skips the load and the fade to an identical drawable; the
            // existing background stays.
            if (imageResId == owner.previousBackgroundId)
                imageResId = -1;
        }
    }
    @Override
    protected final Object doInBackground (Object[] params) {
        // The cancellation check avoids a resource load whose result would be discarded.
        if (imageResId != -1 && !isCancelled()) {
            backgroundDrawable = resources.getDrawable(imageResId);
            // Without a previous drawable there is nothing to fade from, so onPostExecute sets the
            // new one directly.
            if (owner.icon != null && backgroundDrawable != null)
                transition = new TransitionDrawable(new Drawable[] { owner.icon,backgroundDrawable });
        }
        return null;
    }
    @Override
    protected final void onPostExecute (Object result) {
        // The paused check keeps a finished task from touching views while the owner is paused.
        if (tabIndex == owner.taskCount && !owner.paused) {
            if (metarWrapper != null)
                owner.showCurrentConditions(metarWrapper);
            else if (hourlyWrapper != null)
                owner.showHourlyForecast(timeLabel,hourlyWrapper);

            if (backgroundDrawable != null) {
                if (transition != null) {
                    owner.rootView.setBackgroundDrawable(transition);
                    transition.startTransition(400);
                } else {
                    owner.rootView.setBackgroundDrawable(backgroundDrawable);
                }
                // Recording the drawable and its id lets the next task fade from it and skip
                // reloading the same image.
                owner.icon = backgroundDrawable;
                owner.previousBackgroundId = imageResId;
            }
        }
    }

}
