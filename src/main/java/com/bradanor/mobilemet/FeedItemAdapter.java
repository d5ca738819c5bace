/*
 * Binds rows of a feed-item cursor to inflated grid cells. It shows stored UTC timestamps in the
 * device's medium date format, strips HTML from descriptions and loads icons through the image
 * loader. The adapter starts with no cursor, which must be supplied later through CursorAdapter.
 * newView inflates a cell and bindView fills it from the named columns. Whether descriptions show
 * and how many lines they get are fixed when the adapter is built.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xtremelabs.imageutils.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The items of one feed as grid cells: icon, title, date and, when the feed's item style is
 * "description", the text of the item. Columns: _id, title, date, url, url_mimetype, icon,
 * description.
 */
final class FeedItemAdapter extends CursorAdapter {
	private final ImageLoader imageLoader;
	private final ImageLoader.Options options;
	private final boolean showDescription;
	private final boolean tablet;
	/**
	 * SimpleDateFormat is not thread-safe; this instance is used only inside bindView, on the
	 * thread that binds the list.
	 */
	private final SimpleDateFormat storedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	private final DateFormat shownDate;

	FeedItemAdapter(Context context, ImageLoader imageLoader, ImageLoader.Options options, String itemStyle, boolean tablet) {
		// A null cursor and flags of 0 mean no content observer is registered and no data exists
		// until a cursor is supplied.
		super(context, null, 0);
		this.imageLoader = imageLoader;
		this.options = options;
		this.showDescription = "description".equals(itemStyle);
		this.tablet = tablet;
		this.shownDate = android.text.format.DateFormat.getMediumDateFormat(context);
		// FeedService stores the dates in UTC.
		this.storedDate.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.tablet_categories_view_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.item_title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));

		TextView dateView = (TextView) view.findViewById(R.id.item_date);
		String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
		try {
			// A null date shows as blank. The UTC value is converted to the device time zone, so
			// near midnight the day shown can differ from the stored day.
			dateView.setText(date == null ? "" : shownDate.format(storedDate.parse(date)));
		} catch (ParseException e) {
			// Text that doesn't match the stored pattern is shown as it is rather than dropped.
			dateView.setText(date);
		}

		TextView descriptionView = (TextView) view.findViewById(R.id.item_description);
		String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
		if (showDescription && description != null) {
			descriptionView.setVisibility(View.VISIBLE);
			// fromHtml removes tags and decodes entities; trim drops the whitespace left around
			// block elements.
			descriptionView.setText(Html.fromHtml(description).toString().trim());
			// Tablet cells get up to four description lines and phone cells two.
			descriptionView.setMaxLines(tablet ? 4 : 2);
		} else {
			descriptionView.setVisibility(View.GONE);
		}

		ImageView iconView = (ImageView) view.findViewById(R.id.item_icon);
		String icon = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
		if (icon != null && icon.length() > 0) {
			imageLoader.loadImage(iconView, icon, options);
		} else {
			// Without an icon URL, the loader's placeholder is set directly, so a recycled cell
			// never keeps the previous item's image.
			iconView.setImageResource(options.placeholderImageResourceId);
		}
	}
}
