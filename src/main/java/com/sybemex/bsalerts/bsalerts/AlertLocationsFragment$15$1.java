/*
 * Handles a tap on the map for the fragment reached through owner: it hides the keyboard, clears
 * the map, and then places one marker at the tapped point. The marker is stored back into the
 * fragment's marker field, which the save and image-picking code later read.
 */
package com.sybemex.bsalerts.bsalerts;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

final class AlertLocationsFragment$15$1 implements GoogleMap.OnMapClickListener {
	
	AlertLocationsFragment$15$1(AlertLocationsFragment$15 paramAlertLocationsFragment$15) {
		owner = paramAlertLocationsFragment$15;
	}
	
	@Override
	public final void onMapClick(LatLng paramLatLng) {
		owner.fragment.hideKeyboard();
		owner.fragment.clearMap();
		
		Bitmap bmp = null;
		// The selected location's saved image wins, and the image view's bitmap is used only when
		// there is none and a photo was picked.
		if (owner.fragment.selectedLocation != null) {
			bmp = owner.fragment.selectedLocation.getImage(owner.fragment
					.getActivity());
		}
		if (bmp == null && owner.fragment.hasImage) {
			bmp = ((BitmapDrawable) owner.fragment.locationImageView
					.getDrawable()).getBitmap();
		}
		
		owner.fragment.marker = MapUtil.placeMarkerAt(paramLatLng.latitude,
				paramLatLng.longitude, bmp, owner.fragment.map, owner.fragment
				.getActivity());
	}
	
	final AlertLocationsFragment$15 owner;
}
