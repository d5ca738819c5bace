/*
 * Supplies the rows of the forecast list: seven day rows and, when the zone item's index is not
 * -1, one zone forecast text row placed directly after the day with that index. getItem maps list
 * positions to these items, and getCount, getItemViewType, getItemId and getView all go through
 * it, which keeps them in step. A day row reads the BasicForecast for its day and the one after it
 * from the forecast's weather fetcher, keyed by dateCode plus an offset, and formats them with
 * WeatherReportFormatter. The zone row lists each period of the zone forecast as a bold label
 * followed by its text.
 */
package com.bradanor.mobilemet;

import com.bradanor.webapi.BaronTextProducts;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.mobilemet.Util.UnitsConversion;
import com.bradanor.mobilemet.WeatherDataFetcher.BasicForecast;
import com.bradanor.webapi.BaronTextProducts.ZoneForecast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Adapter for main forecast screen.
 */
final class ForecastAdapter extends BaseAdapter {
	
	/**
	 * Week forecast.
	 */
	final ForecastV2 forecast;
	
	/**
	 * Daily forecasts.
	 */
	private final ForecastDayItem[] dayItems;
	
	/**
	 * Zone forecast item.
	 */
	final ZoneForecastItem zoneItem;
	
	/**
	 * Layout inflater.
	 */
	private final LayoutInflater inflater;
	
	/**
	 * Constructs a new forecast adapter.
	 * @param forecast Week forecast
	 * @param context Context
	 */
	public ForecastAdapter(ForecastV2 forecast, Context context) {
		
		this.forecast = forecast;
		
		// Each ForecastDayItem is built once here and reused, so each day keeps its stable ID of
		// 100 plus its day index.
		this.dayItems = new ForecastDayItem[7];
		this.zoneItem = new ZoneForecastItem(this.forecast);
		
		for (int i=0; i<this.dayItems.length; i++) {
			this.dayItems[i] = new ForecastDayItem(forecast, i);
		}
		
		this.inflater = LayoutInflater.from(context);
		
	}
	
	/**
	 * Returns the layout item at the specified adapter position.
	 * @param position Position
	 * @return Item
	 */
	public Object getItem(int position) {
		
		// Negative positions return null, as do positions past the last row below.
		if (position < 0) {
			return null;
		}
		
		Object item;
		
		// With zoneIndex 2 the order is day0, day1, day2, zone, day3 … day6: position 3 returns
		// the zone item, and position 4 is shifted down to day index 3.
		if (this.zoneItem.zoneIndex != -1) {
			if (position == this.zoneItem.zoneIndex + 1) {
				item = this.zoneItem;
			} else {
				if (position > this.zoneItem.zoneIndex) {
					position--;
				}
				if (position < this.dayItems.length) {
					item = this.dayItems[position];
				} else {
					item = null;
				}
			}
		} else {
			if (position < this.dayItems.length) {
				item = this.dayItems[position];
			} else {
				item = null;
			}
		}
		
		return item;
		
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Object item = this.getItem(position);
		View view = null;
		
		if (item instanceof ForecastDayItem) {
			
			int dayIndex = ((ForecastDayItem)item).dayIndex;
			ForecastRowHolder holder;
			
			// A recycled view carries its ForecastRowHolder in the tag; getItemViewType keeps day
			// and zone rows apart, so a converted view here comes from the forecast_row layout.
			if (convertView != null) {
				view = convertView;
				holder = (ForecastRowHolder) view.getTag();
			} else {
				
				view = this.inflater.inflate(R.layout.forecast_row, parent, false);
				
				holder = new ForecastRowHolder(this);
				view.setTag(holder);
				
				holder.iconView = (ImageView) view.findViewById(R.id.icon_view);
				holder.weatherView = (TextView) view.findViewById(R.id.weather_view);
				holder.dayNameView = (TextView) view.findViewById(R.id.day_view);
				holder.windView = (TextView) view.findViewById(R.id.wind_view);
				holder.maxTempView = (TextView) view.findViewById(R.id.max_view);
				holder.minTempView = (TextView) view.findViewById(R.id.min_view);
				holder.dayPrecipView = (TextView) view.findViewById(R.id.day_precip);
				holder.nightPrecipView = (TextView) view.findViewById(R.id.night_precip);
				
			}
			
			BasicForecast day = this.forecast.weatherFetcher.getBasic(this.forecast.dateCode + dayIndex);
			// The row needs both this entry and the next one; if either is null the views are left
			// as inflated or as the recycled row showed them.
			BasicForecast night = this.forecast.weatherFetcher.getBasic(this.forecast.dateCode + dayIndex + 1);
			
			if (day != null && night != null) {
				
				UnitsConversion units = this.forecast.weatherFetcher.getUnitsConversion();
				
				WeatherReportFormatter formatter = new WeatherReportFormatter(
					day.report,
					night.report,
					units
				);

				// The weekday is read in UTC; Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so
				// subtracting 1 gives an index from 0 to 6.
				GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
				gc.setTime(day.date);
				int dayOfWeek = gc.get(Calendar.DAY_OF_WEEK);

				String dayString = Util.dayNames[dayOfWeek - 1];

				// Only the first row can be renamed, to Today or Tonight depending on the
				// forecast's day part; any other day part keeps the weekday name.
				if (dayIndex == 0) {
					switch (this.forecast.dayPart) {
					case DayPart.DAY:
						dayString = "Today";
						break;
					case DayPart.NIGHT:
						dayString = "Tonight";
						break;
					default:
						break;
					}
				}
				
				// When the first row covers only tonight, it uses the night icon and text and
				// hides the maximum temperature.
				boolean useNightIcon = (dayIndex == 0 && this.forecast.dayPart == DayPart.NIGHT);
				WeatherImageLookupTable.WeatherImageIds iconIds = formatter.weatherImageIds(useNightIcon);
				int iconId = useNightIcon ? iconIds.nightStandard : iconIds.dayStandard;
				
				Util.setIconImage(holder.iconView, iconId);
				
				holder.weatherView.setText(formatter.weatherText(useNightIcon));
				holder.dayNameView.setText(dayString);
				holder.windView.setText(formatter.windText());
				
				if (useNightIcon) {
					holder.maxTempView.setVisibility(View.GONE);
				} else {
					holder.maxTempView.setVisibility(View.VISIBLE);
					holder.maxTempView.setText(String.format("%1$s\u00b0/", formatter.maxTemperatureText()));
				}
				
				holder.minTempView.setText(String.format("%1$s\u00b0", formatter.minTemperatureText()));

				String dayPrecip = formatter.dayPrecipitationText();
				String nightPrecip = formatter.nightPrecipitationText();

				// The day precipitation is not shown when only the night remains
				String precip = useNightIcon ? null : dayPrecip;
				int precipVisibility = View.GONE;

				// A null precipitation text or exactly "0%" hides its view. Setting both
				// visibilities after the checks also clears values left over from a recycled row.
				if (precip != null && !precip.equals("0%")) {
					precipVisibility = View.VISIBLE;
					holder.dayPrecipView.setText(precip);
				}

				int nightPrecipVisibility = View.GONE;

				if (nightPrecip != null && !nightPrecip.equals("0%")) {
					nightPrecipVisibility = View.VISIBLE;
					holder.nightPrecipView.setText(nightPrecip);
				}

				holder.dayPrecipView.setVisibility(precipVisibility);
				holder.nightPrecipView.setVisibility(nightPrecipVisibility);
				
			}
			
		} else if (item instanceof ZoneForecastItem) {
			
			ZoneForecastItem zoneItem = (ZoneForecastItem) item;
			
			if (convertView != null) {
				view = convertView;
			} else {
				view = this.inflater.inflate(R.layout.detail_textbox, parent, false);
			}
			
			// The zone row uses the standard text1 view inside the detail_textbox layout.
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			textView.setText(formatZoneForecast(this.forecast.weatherFetcher.getZoneForecast(zoneItem.zoneIndex)));
			
		}
		
		return view;
		
	}
	
	/**
	 * Formats a zone forecast for display.
	 * @param zoneForecast Zone forecast
	 * @return Formatted text
	 */
	private static CharSequence formatZoneForecast(ZoneForecast.Forecast zoneForecast) {

		// Starts as an empty string, so a null forecast or weather list gives blank text rather
		// than null.
		CharSequence text = "";
		
		if (zoneForecast != null && zoneForecast.weather != null) {
			
			SpannableStringBuilder textBuilder = new SpannableStringBuilder();
			text = textBuilder;
			
			boolean isFirst = true;
			
			for (ZoneForecast.Weather periodForecast : zoneForecast.weather) {
				
				if (!isFirst) {
					// Periods after the first are preceded by a blank line, for example "Tonight:
					// Clear.\r\n\r\nMonday: Sunny."
					textBuilder.append("\r\n\r\n");
				}
				
				Util.appendBold(textBuilder, periodForecast.period + ": ");
				textBuilder.append(periodForecast.text);
				
				isFirst = false;
				
			}
			
		}
		
		return text;

	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// Seven day rows, plus one when the zone row is present, which matches the positions
		// getItem accepts.
		int count = this.dayItems.length;
		if (this.zoneItem.zoneIndex != -1) {
			count++;
		}
		return count;
	}

	/** Number of distinct forecast row types in this adapter. */
	public int getViewTypeCount() {
		// Type 0 is a day row and type 1 is the zone row; getItemViewType returns -1 for positions
		// that have no item.
		return 2;
	}
	
	/** Returns the row type for a specific row. */
	public int getItemViewType(int position) {

		Object item = getItem(position);

		if (item instanceof ForecastDayItem) {
			return 0;
		} else if (item instanceof ZoneForecastItem) {
			return 1;
		}

		return -1;

	}
	
	/** Returns the ID of the row at the specified position. */
	public long getItemId(int position) {
		// The position must be below getCount, because getItem returns null for any other position
		// and the cast result is then dereferenced.
		return ((StableIdItem)this.getItem(position)).stableId();
	}

	/** Indicates whether this adapter has stable IDs. */
	public boolean hasStableIds() {
		// Each ID stays fixed for its item: 100 to 106 for the days and 200 for the zone row.
		return true;
	}
	
}
