/*
 * Pages between the feeds of one RssTab and drives ActionBar navigation from a TabsAdapter bound
 * to the ViewPager. A boolean resource chooses tabs or a dropdown list. Navigation is set up in
 * onStart and removed in onStop. lastpage keeps the current page across pause, view destruction
 * and saved state ("current_page"). When no page is kept, getActivePage looks for the page whose
 * feed matches the "feed" argument. refresh rebuilds the adapter and navigation from the current
 * config.
 */
package com.bradanor.mobilemet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.mobilemet.Util.PageRefresh;

public class TabletCategoriesViewPager extends Fragment implements PageRefresh {
	private ViewPager pager = null;
	protected TabsAdapter adapter = null;
	/**
	 * -1 means no remembered page, which makes getActivePage search by feed instead.
	 */
	protected int lastpage = -1;

	/**
	 * Needs a non-null adapter; in list mode the adapter serves as both the list data and the
	 * selection listener.
	 */
	public void initNavigation() {
		ActionBar actionbar = ((ActionBarActivity)getActivity()).getSupportActionBar();
		if (getResources().getBoolean(R.bool.tablet_category_detail_tabs)) {
			actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			adapter.makeTabs();
		} else {
			actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			actionbar.setListNavigationCallbacks(adapter, adapter);
		}
	}
	/**
	 * Puts the bar back in standard mode and detaches the callbacks, so the action bar no longer
	 * refers to this fragment's adapter.
	 */
	public void clearNavigation() {
		ActionBar actionbar = ((ActionBarActivity)getActivity()).getSupportActionBar();
		actionbar.removeAllTabs();
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionbar.setListNavigationCallbacks(null, null);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Taken on every pause, so coming back shows the same page.
		lastpage = pager.getCurrentItem();
	}

	@Override
	public void onResume() {
		Log.d("MetApp:TabletCategoriesViewPager", "onResume()");
		super.onResume();

		RssTab rss = (RssTab)SybeMexConfig.pageForFragment(this);
		// With fewer than two feeds there is nothing to switch between, so tab or list navigation
		// is turned off.
		if (rss.items.size() < 2) {
			ActionBar actionbar = ((ActionBarActivity)getActivity()).getSupportActionBar();
			actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}

		Util.logPageView(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("MetApp:TabletCategoriesViewPager", "onCreateView()");
		View root = inflater.inflate(R.layout.tablet_categories_view_pager, container, false);
		pager = (ViewPager)root.findViewById(R.id.pager);
		setHasOptionsMenu(true);
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("MetApp:TabletCategoriesViewPager", "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		// onDestroyView clears the adapter, so each new view gets a fresh TabsAdapter bound to its
		// new pager.
		if (adapter == null) {
			Log.d("MetApp:TabletCategoriesViewPager", " - Create TabsAdapter");
			RssTab rss = (RssTab)SybeMexConfig.pageForFragment(this);
			adapter = new TabsAdapter(this, pager, rss);
			initNavigation();
		}
		if (savedInstanceState != null) {
			Log.d("MetApp:TabletCategoriesViewPager", " - savedInstanceState exists");
			// The saved page from onSaveInstanceState overrides anything kept in the field.
			lastpage = savedInstanceState.getInt("current_page");
		}
		Log.d("MetApp:TabletCategoriesViewPager", String.format("lastpage %d", lastpage));
	}
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		Log.d("MetApp:TabletCategoriesViewPager", String.format("onViewStateRestored() %s", (savedInstanceState == null ? "null" : "got bundle")));
		super.onViewStateRestored(savedInstanceState);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved once onDestroyView has cleared the pager.
		if (pager != null) {
			outState.putInt("current_page", pager.getCurrentItem());
		}
	}
	@Override
	public void onDestroy() {
		Log.d("MetApp:TabletCategoriesViewPager", "onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.d("MetApp:TabletCategoriesViewPager", "onDestroyView()");
		super.onDestroyView();

		// Read before the pager is cleared, so a re-created view can come back to this page.
		lastpage = pager.getCurrentItem();
		adapter = null;
		pager = null;
	}

	@Override
	public void onStart() {
		Log.d("MetApp:TabletCategoriesViewPager", "onStart()");
		super.onStart();

		// onStop removed all tabs, so tab mode rebuilds them on each start; list mode registers
		// the adapter again and reselects lastpage.
		if (getResources().getBoolean(R.bool.tablet_category_detail_tabs)) {
			initNavigation();
		} else {
			ActionBar actionbar = ((ActionBarActivity)getActivity()).getSupportActionBar();
			actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			actionbar.setListNavigationCallbacks(adapter, adapter);
			actionbar.setSelectedNavigationItem(lastpage);
		}
	}
	@Override
	public void onStop() {
		Log.d("MetApp:TabletCategoriesViewPager", "onStop()");
		super.onStop();

		// Pairs with onStart, so the navigation lives only while this fragment is started.
		clearNavigation();
	}

	/**
	 * Called from TabletCategories.onStart; does nothing until the adapter exists and a page is
	 * found.
	 */
	public void setActivePage() {
		if (adapter != null) {
			if (getActivePage() >= 0) {
				pager.setCurrentItem(getActivePage());
			}
		}
	}

	/**
	 * Example: lastpage -1, "feed" 42, items whose feed refCount values are 17 and 42 → returns 1.
	 * Items with a null feed are skipped, and -1 comes back if nothing matches or there are no
	 * arguments.
	 */
	public int getActivePage() {
		if (lastpage >= 0) {
			return lastpage;
		}
		if (getArguments() != null) {
			long feed = getArguments().getLong("feed");
			Log.d("MetApp:TabletCategoriesViewPager", String.format("find active page %s", feed));
			for (int i = 0; i < adapter.tabs.items.size(); i++) {
				if (adapter.tabs.items.get(i).feed != null) {
					if (adapter.tabs.items.get(i).feed.refCount == feed) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	public void resetPageSelection() {
		// The next getActivePage then searches by the "feed" argument instead of returning the old
		// page.
		lastpage = -1;
	}
	@Override
	public void refresh() {
		// Before the view exists there is nothing to rebuild; onActivityCreated builds the adapter
		// from the current config anyway.
		if (adapter != null && pager != null) {
			clearNavigation();
			RssTab rss = (RssTab)SybeMexConfig.pageForFragment(this);
			adapter = new TabsAdapter(this, pager, rss);
			initNavigation();
		}
	}
}
