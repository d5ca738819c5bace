/*
 * Fragment that loads its tab's URL into the inherited web view each time it starts and offers a
 * share action for that page. refresh looks up the UrlTab for this fragment through SybeMexConfig,
 * loads its URL and remembers the URL and title that the share menu item sends.
 */
package com.bradanor.mobilemet;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class WebPageView extends TabletWebView implements Util.PageRefresh {
	protected static final String TAG = "BaronWx:WebPageView";
	private String shareUrl = null;
	private String shareTitle = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		Util.setupAd(this, view, 0);
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.d(TAG, "onCreateOptionsMenu");
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.pagemenu, menu);
	}

	@Override
	public void onStart(){
		super.onStart();
		refresh();
	}

	@Override
	public void refresh() {
		// Nothing is loaded or remembered while webview is null, and sharing then does nothing
		// until a later refresh succeeds.
		if (webview != null) {
			UrlTab tab = (UrlTab)SybeMexConfig.pageForFragment(this);
			webview.loadUrl(tab.urlInfo.url);
			this.shareUrl = tab.urlInfo.url;
			this.shareTitle = tab.title;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected()");
        switch (item.getItemId()) {
        case R.id.pagemenu_item_share: 
			// Sends the tab title as subject and the URL as text through a chooser; the selection
			// is still passed on to the superclass afterward.
			if (shareUrl != null && shareTitle != null) {
				Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareTitle);
				sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareUrl);
				startActivity(Intent.createChooser(sendIntent, "Share Link"));		
			}
	        break;
        }
        return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroyOptionsMenu() {
		Log.d(TAG, "onDestroyOptionsMenu");
		super.onDestroyOptionsMenu();
	}	
}
