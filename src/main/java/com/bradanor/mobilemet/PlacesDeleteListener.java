/*
 * Callback that receives the clicked view and its list row position.
 */
package com.bradanor.mobilemet;

import android.view.View;

public abstract class PlacesDeleteListener {
	abstract public void onClick(View view, int position);
}
