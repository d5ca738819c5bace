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

	ViewHolder() {
	}
	
}
