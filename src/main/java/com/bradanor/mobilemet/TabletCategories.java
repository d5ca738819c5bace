/*
 * Hosts one TabletCategoriesViewPager child fragment under the tag "categories_view_pager" and
 * passes its own arguments to it. onCreate adds the child only on a fresh creation. Each onStart
 * copies the host's current arguments into the child and moves it to its active page. If refresh()
 * was called since the last start, it then clears the child's remembered page.
 */
package com.bradanor.mobilemet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.mobilemet.Util.OnBackPressedListener;
import com.bradanor.mobilemet.Util.PageRefresh;

public class TabletCategories extends Fragment implements OnBackPressedListener, PageRefresh {
	/**
	 * Set by refresh() and read only on the next onStart, so a refresh takes effect when the
	 * fragment next starts, not at once.
	 */
	boolean refreshPending = false;
	@Override
	public void onStart() {
		Log.d("TabletCategories", "onStart()");
		super.onStart();
		Fragment frag = getChildFragmentManager().findFragmentByTag("categories_view_pager");
		if (frag != null && frag.getArguments() != null && frag instanceof TabletCategoriesViewPager) {
			// putAll merges the host's current arguments, such as a new "feed", into the child's
			// existing bundle, so the child's page lookup sees the latest feed.
			frag.getArguments().putAll(getArguments());
			TabletCategoriesViewPager pager = ((TabletCategoriesViewPager)frag);
			pager.setActivePage();
			if (refreshPending) {
				pager.resetPageSelection();
				refreshPending = false;
			}
		}
	}

	public void refresh() {
		refreshPending = true;
	}
	@Override
	public void onResume() {
		super.onResume();
		Util.logPageView(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("TabletCategories", "onCreate()");
		super.onCreate(savedInstanceState);
		// A restored child manager re-creates the tagged child itself, so adding it again after a
		// restore would give two pagers.
		if (savedInstanceState == null) {
			FragmentManager fm = getChildFragmentManager();
			Fragment frag = new TabletCategoriesViewPager();
			frag.setArguments(getArguments());
			FragmentTransaction trans = fm.beginTransaction();
			trans.add(R.id.categories_view_pager, frag, "categories_view_pager");
			trans.commit();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("TabletCategories", "onCreateView()");
		return inflater.inflate(R.layout.tablet_categories, container, false);
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}

}
