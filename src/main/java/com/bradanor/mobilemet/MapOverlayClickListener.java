package com.bradanor.mobilemet;

import android.view.View;

/**
 * Click listener used for overlay options in the map overlay selection dialog.
 */
final class MapOverlayClickListener implements View.OnClickListener {
	
	/** Option selector */
	final MapLayerSelector selector;

	/** Option ID */
	int optionId;
	
	/**
	 * Constructor.
	 * @param selector Selection controller
	 * @param optionId Option ID
	 */
	public MapOverlayClickListener(MapLayerSelector selector, int optionId) {
		this.selector = selector;
		this.optionId = optionId;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Only the stored ID changes here. The radio group checks the clicked button itself, so
		// the two stay in step.
		this.selector.selectedId = this.optionId;
	}
	
}
