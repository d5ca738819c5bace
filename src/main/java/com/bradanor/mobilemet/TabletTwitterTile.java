/*
 * Twitter text tile: uses the tile_twitter layout and fills its title and body from the "title"
 * and "text" arguments after the base class has built the view.
 */
package com.bradanor.mobilemet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TabletTwitterTile extends TabletTwitterButton
{
	protected static String TAG = "TabletTwitterTile";
	
	public TabletTwitterTile()
	{
		super();

		layout = R.layout.tile_twitter;
	}

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inf, container, savedInstanceState);
		
		// Either widget may be missing from the layout; its text is then skipped.
		TextView titleWidget = (TextView)v.findViewById(R.id.tile_twitter_title); 
		if (titleWidget != null)
		{
			titleWidget.setText(getArguments().getString("title"));
		}

		TextView bodyWidget = (TextView)v.findViewById(R.id.tile_twitter_body); 
		if (bodyWidget != null)
		{
			bodyWidget.setText(getArguments().getString("text"));
		}
		
		return v;
	}
}
