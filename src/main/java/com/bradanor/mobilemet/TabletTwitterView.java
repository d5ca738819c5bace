/*
 * Web view fragment that shows a Twitter feed sized to fit its own web view. The feed entry comes
 * from the current SourcedTab, or else from the config's twitter_map under the "twitter" argument.
 * onCreateView registers this as a global layout listener. On each layout, the web view's pixel
 * size is converted to density-independent units; when it differs from cw and ch, the "content"
 * argument is rebuilt and refresh is called. onDestroyView removes the listener and zeroes cw and
 * ch, so a new view triggers a rebuild.
 */
package com.bradanor.mobilemet;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.flurry.android.FlurryAgent;

public class TabletTwitterView extends TabletWebView implements ViewTreeObserver.OnGlobalLayoutListener
{
	/**
	 * Last size in dp used to build the content; 0 until the first layout.
	 */
	protected int cw = 0, ch = 0;
	public TabletTwitterView() {
		custom_layout = R.layout.twitter_webview;
		javascript_src = "fix_twitter_links.js";
		autorefresh = false;
	}

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inf, container, savedInstanceState);

		NavTabBase currentPage = SybeMexConfig.pageForFragment(this);
		TwitterEntry entry = null;
		if (currentPage != null && currentPage instanceof SourcedTab) {
			entry = ((SourcedTab)currentPage).source;
		}
		else {
			SybeMexApplication app = SybeMexApplication.getInstance();
			SybeMexConfig config = app.config;
			entry = config.twitter_map.get(getArguments().getString("twitter"));
		}
		
		// Replaces any baseurl the caller passed with the http form.
		getArguments().putString("baseurl", "http://www.twitter.com");
		webview.getViewTreeObserver().addOnGlobalLayoutListener(this);
		
		webview.setPadding(0, 0, 0, 0);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		if (entry != null) {
			webview.setBackgroundColor(entry.backgroundColor);
		}
		
		if (entry != null) {
			FlurryAgent.logEvent(
					"Twitter Popup: " + entry.title);
		}

		return v;
	}
	
	@Override
	public void onDestroyView() {
		webview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		super.onDestroyView();
		ch = 0;
		cw = 0;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog variant of the layout is set before delegating to the base class.
		custom_layout = R.layout.dialog_twitter_webview;
		return super.onCreateDialog(savedInstanceState);
	}
	
	@Override
	public void onGlobalLayout() {
		int densityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
		// Pixels divided by densityDpi/160 give dp: 1050 px wide at 240 dpi is 1050 / 1.5 = 700.
		int webviewWidth = (int) (webview.getWidth() / (densityDpi/160f));
		int webviewHeight = (int) (webview.getHeight() / (densityDpi/160f));

		NavTabBase currentPage = SybeMexConfig.pageForFragment(this);
		TwitterEntry entry = null;
		if (currentPage != null && currentPage instanceof SourcedTab) {
			entry = ((SourcedTab)currentPage).source;
		}
		else {
			SybeMexApplication app = SybeMexApplication.getInstance();
			SybeMexConfig config = app.config;
			entry = config.twitter_map.get(getArguments().getString("twitter"));
		}
		// Only a size change rebuilds the content; repeated layouts at the same size do nothing.
		// Without an entry the size is still recorded, so the content is not rebuilt for that size
		// later.
		if (webviewWidth != cw || webviewHeight != ch) {
			Log.d("TabletWebView", String.format("webview size changed %d %d", webviewWidth,webviewHeight));
			if (entry != null) {
				getArguments().putString("content", entry.buildContent(webviewWidth, webviewHeight));
				refresh();
			}
			cw = webviewWidth;
			ch = webviewHeight;
		}
	}
}
