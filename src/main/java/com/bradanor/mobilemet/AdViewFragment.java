/*
 * Builds an empty frame whose content description names the ad unit from the arguments and whose
 * height is a standard banner's height in pixels on this device.
 */
package com.bradanor.mobilemet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

/**
 * The ad slot of a page for the ad unit in argument "unit". The slot keeps a banner's height; no
 * ad network is reached from here, so it stays empty.
 */
public class AdViewFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout slot = new FrameLayout(getActivity());
		// The fragment must be created with an arguments bundle, or this line throws; if the
		// "unit" key is missing, the description becomes "ad null".
		slot.setContentDescription("ad " + getArguments().getString("unit"));
		slot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				AdSize.BANNER.getHeightInPixels(getActivity())));
		return slot;
	}
}
