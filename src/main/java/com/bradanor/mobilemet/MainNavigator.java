package com.bradanor.mobilemet;

import android.support.v4.app.Fragment;

import com.bradanor.mobilemet.SybeMexApplication.TabType;
import com.bradanor.mobilemet.MobileMetActivity.NavItemAdapter;

/**
 * Link between the main activity and the active navigation controller.
 */
interface MainNavigator {
	
	/**
	 * Returns the current navigation list adapter.
	 * @return Adapter
	 */
	NavItemAdapter<?> getNavAdapter();
	
	/**
	 * Returns the fragment class implementing the screen to navigate to for
	 * the specified tab type.
	 * @param tab Tab
	 * @return Fragment class
	 */
	Class<? extends Fragment> getFragmentClass(TabType tab);
	
	/**
	 * Returns the intent factory that can produce an intent for the screen
	 * to navigate to for the specified tab type.
	 * @param tab Tab
	 * @return Intent factory
	 */
	IntentFactory getIntentFactory(TabType tab);

	/** Returns the ID of the currently selected tab. */
	public int getCurrentTab();

	/** Updates the tabs in the current content. */
	public void updateTabs();

	/** Called when the main activity resumes. */
	public void onResume();

	/** Called when the main activity pauses. */
	public void onPause();
	
}
