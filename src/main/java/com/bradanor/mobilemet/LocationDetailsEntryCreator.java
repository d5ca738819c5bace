/*
 * Rebuilds LocationConditionsDialog.LocationDetailsEntry objects from a Parcel and creates typed
 * arrays of them.
 */
package com.bradanor.mobilemet;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradanor.mobilemet.LocationConditionsDialog.LocationDetailsEntry;

/**
 * Parcelable creator for location details entries.
 */
final class LocationDetailsEntryCreator implements Parcelable.Creator<LocationDetailsEntry> {

	private LocationDetailsEntryCreator() {
	}

	LocationDetailsEntryCreator(byte unused) {
		this();
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	 */
	@Override
	public LocationDetailsEntry createFromParcel(Parcel parcel) {
		// Reads a string, an int, a string, two doubles and an int, in that order. Arguments are
		// evaluated left to right, so each value reaches the parameter in its read position, and
		// the writer must use the same order.
		return new LocationDetailsEntry(
				parcel.readString(),
				parcel.readInt(),
				parcel.readString(),
				parcel.readDouble(),
				parcel.readDouble(),
				parcel.readInt());
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable.Creator#newArray(int)
	 */
	@Override
	public LocationDetailsEntry[] newArray(int size) {
		return new LocationDetailsEntry[size];
	}

}
