/*
 * Callback interface that reports which drawer entry the user picked, by its position.
 */
package com.bradanor.mobilemet;

/**
 * Told when a drawer entry is chosen, with its position.
 */
interface NavItemSelectionListener {
	void onPageSelected(int position);
}
