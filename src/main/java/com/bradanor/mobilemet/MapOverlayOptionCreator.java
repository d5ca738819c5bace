/*
 * Rebuilds MapLayerSelectionDialog.MapOverlayOption objects from a Parcel and makes typed arrays
 * of them.
 */
package com.bradanor.mobilemet;

import com.bradanor.mobilemet.MapLayerSelectionDialog.MapOverlayOption;
import android.os.Parcel;
import android.os.Parcelable;


/**
 * Parcelable creator for map overlay option entries.
 */
final class MapOverlayOptionCreator implements Parcelable.Creator<MapOverlayOption> {

	MapOverlayOptionCreator() {
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	 */
	@Override
	public MapOverlayOption createFromParcel(Parcel parcel) {
		// Reads a string and then two ints, passed to the constructor in that order; the option
		// must write them in the same sequence.
		return new MapOverlayOption(parcel.readString(), parcel.readInt(), parcel.readInt());
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable.Creator#newArray(int)
	 */
	@Override
	public MapOverlayOption[] newArray(int size) {
		return new MapOverlayOption[size];
	}

}
