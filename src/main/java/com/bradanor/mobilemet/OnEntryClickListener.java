package com.bradanor.mobilemet;

import com.bradanor.mobilemet.LocationConditionsDialog.Entry;

/**
 * Click listener for the location condition list.
 */
interface OnEntryClickListener {
	
	/**
	 * Invoked when an item in the list is clicked.
	 * @param item List item
	 */
	void onClick(Entry item);
	
}
