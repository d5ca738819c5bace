/*
 * Keeps a ViewPager, the action-bar tabs and an action-bar drop-down list on the same news
 * category. The constructor installs a state pager adapter that makes one category page fragment
 * per entry, and it registers this object as the pager's listener. makeTabs builds the tabs, and
 * this class is also the spinner adapter for list navigation. Choosing a tab or a list item moves
 * the pager, and a page change moves the action bar's selection back. An index check stops the
 * same selection from echoing between them.
 */
package com.bradanor.mobilemet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * The categories of a news page, shown as pages of a ViewPager (one TabletCategoriesView per
 * feed) and as action-bar tabs or a drop-down list that stay in step with the pager.
 */
final class TabsAdapter extends BaseAdapter
		implements SpinnerAdapter, ActionBar.OnNavigationListener, ActionBar.TabListener, ViewPager.OnPageChangeListener {

	final TabletCategoriesViewPager owner;
	final ViewPager pager;
	final RssTab tabs;
	private final int pageId;

	TabsAdapter(TabletCategoriesViewPager owner, ViewPager pager, RssTab tabs) {
		this.owner = owner;
		this.pager = pager;
		this.tabs = tabs;
		// The page's configuration index is computed once and put into every category page's
		// arguments.
		this.pageId = SybeMexApplication.getInstance().config.indexOfPage(tabs);
		// FragmentStatePagerAdapter saves and destroys off-screen pages, then recreates them
		// through getItem with new arguments.
		pager.setAdapter(new FragmentStatePagerAdapter(owner.getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Bundle args = new Bundle();
				args.putLong("feed", TabsAdapter.this.tabs.items.get(position).feed.refCount);
				args.putInt("page_id", pageId);
				TabletCategoriesView page = new TabletCategoriesView();
				page.setArguments(args);
				return page;
			}

			@Override
			public int getCount() {
				return TabsAdapter.this.tabs.items.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TabsAdapter.this.tabs.items.get(position).title;
			}
		});
		// setOnPageChangeListener replaces any listener set on this pager before.
		pager.setOnPageChangeListener(this);
	}

	private ActionBar actionBar() {
		// The owner must be attached to an ActionBarActivity, or this cast fails.
		return ((ActionBarActivity) owner.getActivity()).getSupportActionBar();
	}

	/**
	 * Adds one action-bar tab per category.
	 */
	void makeTabs() {
		ActionBar bar = actionBar();
		// Old tabs are removed first, so repeated calls do not add duplicates.
		bar.removeAllTabs();
		for (RssFeedEntry entry : tabs.items) {
			// Tabs are added unselected, so adding them does not fire onTabSelected and move the
			// pager.
			bar.addTab(bar.newTab().setText(entry.title).setTabListener(this), false);
		}
		if (bar.getTabCount() > 0)
			bar.selectTab(bar.getTabAt(Math.max(0, pager.getCurrentItem())));
	}

	@Override
	public int getCount() {
		return tabs.items.size();
	}

	@Override
	public Object getItem(int position) {
		return tabs.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id stays meaningful only while the list of entries does
		// not change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView is inflated. The cast needs the root of the inflated layout to
		// be a TextView.
		if (convertView == null)
			convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_spinner_item, parent, false);
		((TextView) convertView).setText(tabs.items.get(position).title);
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		((TextView) convertView).setText(tabs.items.get(position).title);
		return convertView;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Moving the pager calls back onPageSelected, and its index check ends the round trip
		// there.
		pager.setCurrentItem(itemPosition);
		return true;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		ActionBar bar = actionBar();
		// In standard navigation mode the action bar has no selection to match, so nothing
		// changes.
		if (bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS || bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
			// Only a different index is set, so a selection that came from a tab or the list is
			// not set a second time.
			if (bar.getSelectedNavigationIndex() != position)
				bar.setSelectedNavigationItem(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
