/*
 * Rebuilds MobileMetActivity.BackStackItem objects from a Parcel by reading three strings and then
 * a Bundle. These must be read in the same order the item writes them.
 */
package com.bradanor.mobilemet;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradanor.mobilemet.MobileMetActivity.BackStackItem;

final class BackStackItemCreator implements Parcelable.Creator<BackStackItem> {

	private BackStackItemCreator() {
	}

	BackStackItemCreator(byte unused) {
		this();
	}

	@Override
	public BackStackItem createFromParcel(Parcel parcel) {
		return new BackStackItem(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readBundle());
	}

	@Override
	public BackStackItem[] newArray(int size) {
		return new BackStackItem[size];
	}

}
