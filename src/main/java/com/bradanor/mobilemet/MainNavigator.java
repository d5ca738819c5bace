package com.bradanor.mobilemet;

import android.support.v4.app.Fragment;

import com.bradanor.mobilemet.SybeMexApplication.TabType;
import com.bradanor.mobilemet.MobileMetActivity.NavItemAdapter;

/**
 * Link between the main activity and the active navigation controller.
 */
interface MainNavigator {

	/** Sets up the action bar for drawer navigation. */
	void initialize();

	/** The options menu of the pages. */
	int getMenuResId();

	/** Shows the help page. */
	void showHelp();

	/** Shows the about page. */
	void showAbout();

	/**
	 * Returns a new navigation list adapter over the configured pages, in their order, so that
	 * a position is the page's index.
	 * @return Adapter
	 */
	NavItemAdapter<?> createNavAdapter();
	
	/**
	 * Returns the fragment class implementing the screen to navigate to for
	 * the specified tab type.
	 * @param tab Tab
	 * @return Fragment class, or null if the tab opens an activity
	 */
	Class<? extends Fragment> getPageClass(TabType tab);
	
	/**
	 * Returns the intent factory that can produce an intent for the screen
	 * to navigate to for the specified tab type.
	 * @param tab Tab
	 * @return Intent factory
	 */
	IntentFactory getIntentFactory(TabType tab);
}
