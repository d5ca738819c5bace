package com.bradanor.mobilemet;

import android.widget.TextView;

/**
 * Recycled list row object.
 */
final class ViewHolder {
	
	/**
	 * Subcaption view.
	 */
	public TextView subcaption;

	private ViewHolder() {
	}

	/**
	 * The byte argument is ignored. This constructor only forwards to the private one.
	 */
	ViewHolder(byte unused) {
		this();
	}
	
}
