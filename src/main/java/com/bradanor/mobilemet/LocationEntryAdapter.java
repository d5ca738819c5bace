/*
 * Shows LocationConditionsDialog entries as location_entry_row rows. ArrayAdapter fills
 * title_view, this class adds an optional subcaption, and row clicks are passed to an
 * OnEntryClickListener.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bradanor.mobilemet.LocationConditionsDialog.Entry;

/**
 * List adapter for location condition entries.
 */
final class LocationEntryAdapter extends ArrayAdapter<Entry> {

	/** Entry click listener */
	OnEntryClickListener listener;

	/**
	 * Constructs a new location entry adapter.
	 * @param context Context
	 */
	public LocationEntryAdapter(Context context) {
		super(context, R.layout.location_entry_row, R.id.title_view);
	}

	/* (non-Javadoc)
			 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
			 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = super.getView(position, convertView, parent);

		// The holder is created only for a newly inflated row and stays in its tag for later
		// reuse.
		if (view.getTag() == null) {
			ViewHolder holder = new ViewHolder();
			holder.subcaption = (TextView) view.findViewById(R.id.subcaption_view);
			view.setTag(holder);
		}

		final Entry item = this.getItem(position);

		// A new listener is attached on every bind, so a recycled row reports its current entry.
		// The listener field is read at click time, so it can be set after the rows exist.
		view.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(item);
				}
			}

		});

		ViewHolder holder = (ViewHolder) view.getTag();

		// Hiding the subcaption on null and showing it otherwise also resets visibility left by a
		// recycled row.
		if (item.subcaption == null) {
			holder.subcaption.setVisibility(View.GONE);
		} else {
			holder.subcaption.setVisibility(View.VISIBLE);
			holder.subcaption.setText(item.subcaption);
		}

		return view;

	}

}
