/*
 * Supplies the marker icon used for TFR pins at a fixed density-scaled size, as a Maps
 * BitmapDescriptor or as a plain Bitmap, both from MediaManager.
 */
package com.bradanor.velocityweather.Map.TFRs;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.R;
import com.google.android.gms.maps.model.BitmapDescriptor;

public final class TFRsResources {

	public static BitmapDescriptor getBitmapDescriptor(Context context){
		final int markerIcon = R.drawable.marker_icon;
		// 35 density-independent pixels converted to pixels and truncated: density 2.0 gives 70,
		// density 1.5 gives 52.
		final int size = (int) (35 * context.getResources().getDisplayMetrics().density);
		return MediaManager.getInstance().getBitmapDescriptor(context, markerIcon, size);
	}

	public static Bitmap getBitmap(Context context){
		final int markerIcon = R.drawable.marker_icon;
		final int size = (int) (35 * context.getResources().getDisplayMetrics().density);
		return MediaManager.getInstance().getBitmap(context, markerIcon, size);
	}

}
