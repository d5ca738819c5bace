/*
 * Tablet navigation that differs from the phone version only in its options menu and its map page
 * fragment.
 */
package com.bradanor.mobilemet;

import android.support.v4.app.Fragment;

/**
 * Navigation on tablets: as on phones, with the tablet map page and the tablet menu.
 */
final class TabletTabController extends PhoneTabController {

	TabletTabController(MobileMetActivity activity) {
		super(activity);
	}

	@Override
	public int getMenuResId() {
		return R.menu.tablet_options;
	}

	@Override
	Class<? extends Fragment> getMapPageClass() {
		// getPageClass returns this class for STD_MAP.
		return TabletTiledProductsActivity.class;
	}
}
