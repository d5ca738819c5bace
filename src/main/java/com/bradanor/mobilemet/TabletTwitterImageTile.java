/*
 * Twitter image tile: the constructor selects the tile_twitter_image layout, and onCreateView
 * fills the tile's image, center-cropped, from the file path in the "image" argument.
 */
package com.bradanor.mobilemet;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class TabletTwitterImageTile extends TabletTwitterButton
{
	public TabletTwitterImageTile()
	{
		super();
		
		layout = R.layout.tile_twitter_image;
	}
	
	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inf, container, savedInstanceState);
		
		ImageView imageWidget = (ImageView)v.findViewById(R.id.tile_image);
	
		imageWidget.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// A failed load yields null and leaves the layout's own image in place.
		Bitmap bitmap = Util.Json.load_bitmap_from_filepath(getArguments().getString("image"), getActivity());
		if (bitmap != null)
		{
			imageWidget.setImageBitmap(bitmap);
		}
		
		return v;
	}
}
