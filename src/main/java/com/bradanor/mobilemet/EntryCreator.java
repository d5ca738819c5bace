/*
 * Recreates LocationConditionsDialog.Entry objects from a Parcel, and newArray supplies the typed
 * arrays that Parcel needs for arrays of entries.
 */
package com.bradanor.mobilemet;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradanor.mobilemet.LocationConditionsDialog.Entry;

/**
 * Parcelable creator for location entries.
 */
final class EntryCreator implements Parcelable.Creator<Entry> {

	private EntryCreator() {
	}

	EntryCreator(byte unused) {
		this();
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	 */
	@Override
	public Entry createFromParcel(Parcel parcel) {
		// Java evaluates arguments left to right, so the first string read goes to the first
		// parameter; the writer must put the two strings in the same order.
		return new Entry(parcel.readString(), parcel.readString());
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable.Creator#newArray(int)
	 */
	@Override
	public Entry[] newArray(int size) {
		return new Entry[size];
	}

}
