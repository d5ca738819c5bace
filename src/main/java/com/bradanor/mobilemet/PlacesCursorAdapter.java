/*
 * Binds place rows to a list and sends clicks on each row's R.id.addFavorite image button to a
 * PlacesDeleteListener with that row's position.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;

/**
 * Custom adapter for places cursor which handles the delete button.
 */
public class PlacesCursorAdapter extends SimpleCursorAdapter
{
	final PlacesDeleteListener deleteListener;
	
	/**
	 * The deprecated SimpleCursorAdapter constructor is used, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	public PlacesCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, PlacesDeleteListener deleteListener)
	{
		super(context, layout, c, from, to);
		this.deleteListener = deleteListener;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final View view = super.getView(position, convertView, parent);
		final ImageButton deleteImage = (ImageButton)view.findViewById(R.id.addFavorite);
		// A fresh listener is set on every getView because recycled row views would otherwise
		// report the position they were first bound to.
		deleteImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteListener.onClick(v, position);
			}
		});
		return view;
	}
}
