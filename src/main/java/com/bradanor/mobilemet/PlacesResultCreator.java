/*
 * Parcelable creator that rebuilds a place chooser result from a parcel.
 */
package com.bradanor.mobilemet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a PlacesChooserResult in the order writeToParcel writes it.
 */
final class PlacesResultCreator implements Parcelable.Creator<PlacesChooserActivity.PlacesChooserResult> {
	@Override
	public PlacesChooserActivity.PlacesChooserResult createFromParcel(Parcel in) {
		// The read order (int, string, double, double, string) must match writeToParcel exactly;
		// any mismatch shifts every later field.
		int placeID = in.readInt();
		String name = in.readString();
		double lat = in.readDouble();
		double lon = in.readDouble();
		String country = in.readString();
		return new PlacesChooserActivity.PlacesChooserResult(placeID, name, lat, lon, country);
	}

	@Override
	public PlacesChooserActivity.PlacesChooserResult[] newArray(int size) {
		return new PlacesChooserActivity.PlacesChooserResult[size];
	}
}
