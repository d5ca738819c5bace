/*
 * Supplies the rows of the weather landing list from data held by the page's dataFetcher.
 * Collapsed, it lists seven day rows plus one extra row. That row is the zone forecast text after
 * the day whose index zoneHeader holds, or a horizontal line after day 0 when that index is -1.
 * Expanded, it lists day 0, then 24 hourly rows, then days 1 to 6. getCount, getItemViewType,
 * getItemId and getView all go through getItem, so getItem's layouts must agree with getCount.
 * toggleExpanded switches layouts and refreshes the list.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.webapi.BaronTextProducts;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

final class WeatherLandingAdapter extends BaseAdapter
{
    /**
     * Source of the date code, the day part and the dataFetcher read while binding rows.
     */
    final WeatherLandingPage landingPage;

    /**
     * All row items are built once in the constructor and reused, which keeps item ids stable
     * across refreshes.
     */
    private final DayHeaderItem[] dayItems;
    private final OffsetItem[] hourItems;
    /**
     * Its index is read on each getItem call; -1 means no zone row, and any other value places the
     * zone row just after that day's row.
     */
    final IndexedItem zoneHeader;
    private final FixedIdItem spacerItem;
    private final LayoutInflater inflater;

    /**
     * False at start, so the list opens collapsed.
     */
    private boolean expanded;

    public WeatherLandingAdapter(WeatherLandingPage landingPage, Context context)
    {
        super();

        this.landingPage = landingPage;
        this.dayItems = new DayHeaderItem[7];
        this.hourItems = new OffsetItem[24];
        this.zoneHeader = new IndexedItem(this.landingPage);
        this.spacerItem = new FixedIdItem(this.landingPage);
        this.expanded = false;

        for (int i = 0; i < this.dayItems.length; i++)
            this.dayItems[i] = new DayHeaderItem(landingPage, i);

        for (int i = 0; i < this.hourItems.length; i++)
            this.hourItems[i] = new OffsetItem(landingPage, i);

        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Maps a list position to a row item, or null for a negative or past-the-end position.
     * Expanded example: position 0 is day 0, positions 1 to 24 are hours 0 to 23, and positions 25
     * to 30 are days 1 to 6 (position minus 24).
     */
    @Override
    public final Object getItem(int position)
    {
        Object result = null;

        if (position >= 0)
        {
            if (this.expanded)
            {
                if (position == 0)
                    result = this.dayItems[0];
                else if (position - 1 < this.hourItems.length)
                    result = this.hourItems[position - 1];
                else if (position - this.hourItems.length < this.dayItems.length)
                    result = this.dayItems[position - this.hourItems.length];
            }
            else
            {
                if (this.zoneHeader.index != -1)
                {
                    // With zone index 2, positions 0 to 2 are days 0 to 2, position 3 is the zone
                    // row, and positions 4 to 7 shift back one to days 3 to 6.
                    if (position == this.zoneHeader.index + 1)
                        result = this.zoneHeader;
                    else if (position < this.dayItems.length + ((position > this.zoneHeader.index) ? 1 : 0))
                        result = this.dayItems[position - ((position > this.zoneHeader.index) ? 1: 0)];
                }
                else
                {
                    // Without a zone row the spacer takes position 1, so positions 2 to 7 are days
                    // 1 to 6.
                    if (position == 0)
                        result = this.dayItems[0];
                    else if (position == 1)
                        result = this.spacerItem;
                    else if (position - 1 < this.dayItems.length)
                        result = this.dayItems[position - 1];
                }
            }
        }

        return result;
    }

    /**
     * Builds or refills the row view for the item at a position, choosing the layout by item
     * class. A recycled view is reused as it comes, which works because getItemViewType gives each
     * item class its own type, so the list hands back a view of the same layout.
     */
    @Override
    public final View getView(int position, View view, ViewGroup parent)
    {
        Object item = this.getItem(position);

        if (item instanceof DayHeaderItem)
        {
            DayHeaderItem dayHeader = (DayHeaderItem) item;
            int dayIndex = dayHeader.dayIndex;
            DayViewHolder holder;

            if (view != null)
            {
                holder = (DayViewHolder) view.getTag();
            }
            else
            {
                view = inflater.inflate(R.layout.weather_landing_row_item, parent, false);
                holder = new DayViewHolder(this);
                view.setTag(holder);
                holder.iconView = (ImageView) view.findViewById(R.id.icon);
                holder.titleText = (TextView) view.findViewById(R.id.title);
                holder.descText = (TextView) view.findViewById(R.id.desc);
                holder.lowTempText = (TextView) view.findViewById(R.id.lowTemp);
                holder.highTempText = (TextView) view.findViewById(R.id.highTemp);
                holder.dayPrecipText = (TextView) view.findViewById(R.id.dayPrecipText);
                holder.nightPrecipText = (TextView) view.findViewById(R.id.nightPrecipText);
            }

            // Shading follows the day index, not the list position, so a day keeps its shade when
            // hourly or zone rows are inserted before it.
            setRowBackground(view, dayIndex);

            // Each day row needs its own day's basic forecast and the next day's; with date code
            // D, row 2 reads D+2 and D+3.
            WeatherDataFetcher.BasicForecast todayForecast = this.landingPage.dataFetcher.getBasic(this.landingPage.dateCode + dayIndex);
            WeatherDataFetcher.BasicForecast tomorrowForecast = this.landingPage.dataFetcher.getBasic(this.landingPage.dateCode + dayIndex + 1);

            // If either forecast is not loaded yet, the row's views are left unchanged.
            if (todayForecast != null && tomorrowForecast != null)
            {
                Util.UnitsConversion conversion = this.landingPage.dataFetcher.getUnitsConversion();
                WeatherReportFormatter wrf = new WeatherReportFormatter(todayForecast.report, tomorrowForecast.report, conversion);
                GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                int dayOfWeek;

                calendar.setTime(todayForecast.date);
                // DAY_OF_WEEK runs 1 to 7 from Sunday; adding 6 and taking the rest modulo 7 maps
                // it to 0 to 6, so Sunday becomes 0 and Saturday 6.
                dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

                // Build 7-day forecast titles; at first compute days of the week.

                String dayOfWeekOrToday = Util.dayNames[(dayOfWeek + 7 - 1) % 7].toUpperCase();

                // Only the first row can read TODAY or TONIGHT, depending on the page's day part;
                // any other day part keeps the weekday name.
                if (dayIndex == 0)
                {
                    if (this.landingPage.dayPart == DayPeriod.DAY)
                        dayOfWeekOrToday = "TODAY";
                    else if (this.landingPage.dayPart == DayPeriod.NIGHT)
                        dayOfWeekOrToday = "TONIGHT";
                }

                /* Night forecast only for the first row while the current period is night */

                boolean isNightExpanded = (dayIndex == 0 && this.landingPage.dayPart == DayPeriod.NIGHT);
                // On day 0 at night the formatter is asked for night images and the night icon is
                // shown; every other case shows the day icon.
                WeatherImageLookupTable.WeatherImageIds imageIds = wrf.weatherImageIds(isNightExpanded);
                int iconResourceId;

                if (isNightExpanded)
                    iconResourceId = imageIds.nightInverse;
                else
                    iconResourceId = imageIds.dayInverse;

                Util.setIconImage(holder.iconView, iconResourceId);

                /* Title text is "TODAY", "TONIGHT" or day of week */

                holder.titleText.setText(dayOfWeekOrToday);
                holder.descText.setText(wrf.windText());

                if (isNightExpanded)
                {
                    // On the first row at night the max temperature and its slash are hidden,
                    // leaving only the min.
                    holder.lowTempText.setVisibility(View.GONE);
                }
                else
                {
                    holder.lowTempText.setVisibility(View.VISIBLE);
                    // lowTempText carries the max temperature and a slash, and highTempText
                    // carries the min, so the pair reads as max°/min°.
                    holder.lowTempText.setText(String.format("%1$s\u00b0/", wrf.maxTemperatureText()));
                }

                holder.highTempText.setText(String.format("%1$s\u00b0", wrf.minTemperatureText()));

                String dayChance = wrf.dayPrecipitationText();
                String nightChance = wrf.nightPrecipitationText();

                // Only display precipitation chance if chance is present and not "0%"
                // Show day precipitation chance if NOT currently showing nightime forecast

                if (isNightExpanded)
                    dayChance = null;

                // The day chance uses INVISIBLE, which keeps its space in the row, when it is
                // missing, equals "0%", or the first row shows the night.
                int visibility;

                if (dayChance != null && !dayChance.equals("0%"))
                {
                    holder.dayPrecipText.setText(dayChance);
                    visibility = View.VISIBLE;
                }
                else
                {
                    visibility = View.INVISIBLE;
                }

                holder.dayPrecipText.setVisibility(visibility);
                // Reset so the night chance stays hidden unless the check below shows it.
                visibility = View.INVISIBLE;

                if (nightChance != null && !nightChance.equals("0%"))
                {
                    holder.nightPrecipText.setText(nightChance);
                    visibility = View.VISIBLE;
                }

                holder.nightPrecipText.setVisibility(visibility);
            }
        }
        else if (item instanceof IndexedItem)
        {
            // Zone rows use no view holder and look up their text view on each bind.
            IndexedItem indexedItem = (IndexedItem) item;

            if (view == null)
                view = inflater.inflate(R.layout.content_panel, parent, false);

            // The zone row is shaded by the same index as the day row just above it, so both share
            // a shade.
            setRowBackground(view, indexedItem.index);
            ((TextView) view.findViewById(android.R.id.text1)).setText(buildZoneText(this.landingPage.dataFetcher.getZoneForecast(indexedItem.index)));
        }
        else if (item instanceof OffsetItem)
        {
            // The offset is the hour row's index, 0 to 23, and selects that hour's forecast.
            int offset = ((OffsetItem) item).offset;
            HourlyViewHolder holder;

            if (view != null)
            {
                holder = (HourlyViewHolder) view.getTag();
            }
            else
            {
                view = inflater.inflate(R.layout.weather_landing_hourly_list_item, parent, false);
                holder = new HourlyViewHolder(this);
                view.setTag(holder);
                holder.iconView = (ImageView) view.findViewById(R.id.icon);
                holder.timeText = (TextView) view.findViewById(R.id.titleText);
                holder.windText = (TextView) view.findViewById(R.id.desc);
                holder.tempText = (TextView) view.findViewById(R.id.temp);
                holder.precipText = (TextView) view.findViewById(R.id.popText);
            }

            WeatherDataFetcher.ForecastHour hourlyForecast = this.landingPage.dataFetcher.getHourly(offset);

            if (hourlyForecast != null)
            {
                Util.UnitsConversion conversion = this.landingPage.dataFetcher.getUnitsConversion();
                Util.NDFDHourlyWrapper wrapper = new Util.NDFDHourlyWrapper(hourlyForecast.report, conversion);
                // Hour times are shown in the fetcher's time zone, unlike the UTC weekday of the
                // day rows.
                Calendar calendar = Util.parseCalendar(this.landingPage.dataFetcher.getTimeZone());
                calendar.setTime(hourlyForecast.date);

                String timeText = Util.formatTime(calendar, false, offset == 0);

                WeatherImageLookupTable.WeatherImageIds imageIds = wrapper.weatherImageIds();
                int iconResourceId;

                // The icon follows whether the hour is in daytime.
                if (wrapper.isDaytime())
                    iconResourceId = imageIds.dayInverse;
                else
                    iconResourceId = imageIds.nightInverse;

                Util.setIconImage(holder.iconView, iconResourceId);

                holder.timeText.setText(timeText);
                holder.windText.setText(wrapper.getWind());
                holder.tempText.setText(String.format("%1$s", wrapper.temperatureText()));

                String precipText = wrapper.precipitationText(false);

                // Unlike day rows, a missing or "0%" chance uses GONE, so the row closes up that
                // space.
                if (precipText.equals("0%") || precipText.equals(""))
                {
                    holder.precipText.setVisibility(View.GONE);
                }
                else
                {
                    holder.precipText.setVisibility(View.VISIBLE);
                    holder.precipText.setText(precipText);
                }
            }
        }
        else if (item instanceof FixedIdItem)
        {
            // The line row has no content to bind.
            if (view == null)
                view = inflater.inflate(R.layout.content_hline, parent, false);
        }
        else
        {
            view = null;
        }

        return view;
    }

    /**
     * Joins the forecast periods, each as a bold "period: " label followed by its text, with a
     * blank line between them; two periods P and Q give "P: text\r\n\r\nQ: text". A null forecast
     * or null weather array gives an empty string.
     */
    private static CharSequence buildZoneText(BaronTextProducts.ZoneForecast.Forecast forecast)
    {
        CharSequence sequence;

        if (forecast == null || forecast.weather == null)
        {
            sequence = "";
        }
        else
        {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            sequence = builder;
            boolean first = true;

            for (BaronTextProducts.ZoneForecast.Weather weather : forecast.weather)
            {
                if (!first)
                    builder.append("\r\n\r\n");

                Util.appendBold(builder, weather.period + ": ");
                builder.append(weather.text);
                first = false;
            }
        }

        return sequence;
    }

    /**
     * Even indexes get the lighter gray 0xFF555555 and odd ones 0xFF444444.
     */
    private static void setRowBackground(View view, int rowIndex)
    {
        int color = (rowIndex % 2 == 0) ? 0xFF555555 : 0xFF444444;

        view.setBackgroundColor(color);
    }

    @Override
    public final int getCount()
    {
        // Collapsed, the count is 7 days plus the zone or spacer row, 8 in all; expanded, it is 7
        // days plus 24 hours, 31 in all.
        int count = this.dayItems.length;

        if (this.expanded)
            count += this.hourItems.length;
        else
            count += 1;

        return count;
    }

    /**
     * One type per row class in getItemViewType; adding a row class means raising this count.
     */
    @Override
    public final int getViewTypeCount()
    {
        return 4;
    }

    /**
     * Types 0 to 3 stay below getViewTypeCount; -1 for a position with no item matches Android's
     * ignore type, so no view is recycled for it.
     */
    @Override
    public final int getItemViewType(int position)
    {
        Object item = this.getItem(position);

        if (item instanceof DayHeaderItem)
            return 0;

        if (item instanceof IndexedItem)
            return 1;

        if (item instanceof OffsetItem)
            return 2;

        if (item instanceof FixedIdItem)
            return 3;

        return -1;
    }

    /**
     * Delegates to the item's own id, so ids follow items rather than positions: day 3 keeps id
     * 103 whether the list is collapsed or expanded.
     */
    @Override
    public final long getItemId(int position)
    {
        return ((IdentifiedItem) this.getItem(position)).getId();
    }

    /**
     * True holds because each item object and its id stay fixed from the constructor on.
     */
    @Override
    public final boolean hasStableIds()
    {
        return true;
    }

    /**
     * Switches between the collapsed and expanded layouts only for id 100 or id 400, where 100 is
     * the first day row's id; other ids are ignored. notifyDataSetChanged makes the list re-read
     * getCount and rebuild its rows.
     */
    public final void toggleExpanded(long itemId)
    {
        if (itemId == 100L || itemId == 400L)
        {
            this.expanded = !expanded;
            this.notifyDataSetChanged();
        }
    }
}
