/*
 * Maps each configured page type to whatever shows it on a phone. Most types get a fragment class,
 * the external web and user-content types get an intent factory, and any other type gets null from
 * both. It also sets up the drawer's home button, picks the options menu and builds the help and
 * about URLs from string resources. TabletTabController reuses all of this and changes only the
 * menu and, through the overridable getMapPageClass, the map page.
 */
package com.bradanor.mobilemet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.bradanor.mobilemet.SybeMexApplication.TabType;
import com.bradanor.mobilemet.MobileMetActivity.NavItemAdapter;
import com.sybemex.bsalerts.bsalerts.AlertsContainerFragment;

/**
 * Navigation on phones: each configured page opens as a fragment in the shell, except external
 * web pages and photo submission, which open activities.
 */
class PhoneTabController implements MainNavigator {

	final MobileMetActivity activity;

	PhoneTabController(MobileMetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void initialize() {
		ActionBar bar = activity.getSupportActionBar();
		// The home button opens and closes the drawer (MobileMetActivity.onOptionsItemSelected).
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setHomeAsUpIndicator(R.drawable.ic_drawer);
	}

	@Override
	public int getMenuResId() {
		return R.menu.options;
	}

	@Override
	public void showHelp() {
		activity.showWebDialog(R.string.help_title, pageUrl(R.string.help_uri));
	}

	@Override
	public void showAbout() {
		activity.showWebDialog(R.string.about_title, pageUrl(R.string.about_uri));
	}

	private String pageUrl(int pathId) {
		return String.format("http://%s%s", activity.getString(R.string.mobi_wx_hostname), activity.getString(pathId));
	}

	@Override
	public NavItemAdapter<?> createNavAdapter() {
		SybeMexConfig config = activity.application.config;
		// toArray with a presized array fills that array with the pages in configuration order.
		return new NavItemAdapter<NavTabBase>(activity, activity, config.pages.toArray(new NavTabBase[config.pages.size()]));
	}

	/**
	 * The map page of this form factor.
	 */
	Class<? extends Fragment> getMapPageClass() {
		return TiledProductsActivityV2.class;
	}

	@Override
	public Class<? extends Fragment> getPageClass(TabType tab) {
		switch (tab) {
		case STD_CURRENT_CONDITIONS:
			return CurrentConditionsV2.class;
		case STD_FORECAST:
			return ForecastV2.class;
		case STD_WEATHER:
			return WeatherLandingPage.class;
		case STD_MAP:
			// This goes through the overridable method so the tablet subclass can return its own
			// map page.
			return getMapPageClass();
		case STD_ALERTS:
			return AlertsContainerFragment.class;
		case STD_TILES:
			return TabletHomePage.class;
		case STD_RSS:
			return TabletCategories.class;
		case STD_RSS_ARTICLE:
			return RSSArticleView.class;
		case STD_WEB:
			return WebPageView.class;
		case STD_MEDIA:
			return MediaView.class;
		case STD_TWITTER:
			return TabletTwitterView.class;
		default:
			// Types served by getIntentFactory, such as STD_EXTWEB and STD_UGC, have no fragment
			// and land here.
			return null;
		}
	}

	@Override
	public IntentFactory getIntentFactory(TabType tab) {
		switch (tab) {
		case STD_EXTWEB:
			return new ViewUrlIntentFactory(activity);
		case STD_UGC:
			return new IntentFactory() {
				@Override
				public Intent createIntent(Bundle bundle) {
					// putExtras copies every entry of the page's bundle into the intent that opens
					// the popup.
					return new Intent(activity, SubmitContentPopup.class).putExtras(bundle);
				}
			};
		default:
			return null;
		}
	}
}
