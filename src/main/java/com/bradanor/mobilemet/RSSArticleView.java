/*
 * Displays the newest article of one RSS feed in the inherited web view and lets the user share
 * its link. A cursor loader queries the items provider for the feed that owns this fragment's
 * page, limited to one row ordered by date. When the row arrives, it either loads the article URL
 * directly or renders the title, author and content as HTML, depending on the feed's display mode.
 * The URL and title kept from that row are what the share menu item sends, so sharing does nothing
 * until a load has succeeded.
 */
package com.bradanor.mobilemet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lanvira.wx.R;

public class RSSArticleView extends TabletWebView implements LoaderCallbacks<Cursor> {
    protected static final String TAG = "BaronWx:RSSArticleView";
    /**
     * Column order matters: onLoadFinished reads title, author, content and url by index 0, 1, 2
     * and 3.
     */
    private static final String[] articleColumns = {"title", "author", "content", "url" };

    /**
     * Set only from a loaded row and cleared on loader reset; the share action requires both this
     * and articleTitle to be non-null.
     */
    private String articleUrl = null;
    private String articleTitle = null;

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the only loader here; if one with that id already exists, LoaderManager
        // reuses it and redelivers its last cursor instead of querying again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.logPageView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These fields are assigned ahead of super.onCreateView, which builds the view this method
        // returns.
        custom_layout = R.layout.single_article;

        // Select the JavaScript that will be used to format this page based on screen layout
        if (!getResources().getBoolean(R.bool.tablet_layout))
            javascript_src = "phone_article.js";
        else
            javascript_src = "tablet_article.js";

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The ad is set up on the view the base class produced, so it must come after the super
        // call.
        Util.setupAd(this, view, 0);
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The page object supplies the owning feed, whose refCount is used as the feed key in the
        // query below.
        RssArticleTab item = (RssArticleTab) SybeMexConfig.pageForFragment(this);

            // Sorting by date descending with LIMIT 1 in the sort clause makes the cursor hold at
            // most one row, the newest article of the feed.
            return new CursorLoader(getActivity(), ItemsUri.itemsUri, articleColumns,
                                    "feed = ?", new String[] { String.valueOf(item.owner.refCount) },
                                    "date DESC LIMIT 1");  // Only want the latest article.
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        RssArticleTab item = (RssArticleTab) SybeMexConfig.pageForFragment(this);
        // An empty cursor means the feed has no articles yet, so the view is blanked instead.
        if (cursor.moveToFirst()) {
            articleUrl = cursor.getString(3);
            articleTitle = cursor.getString(0);

            // The display mode is compared case-insensitively, so "Link" or "LINK" also open the
            // article URL instead of rendering its content.
            if (item.owner.itemDisplay.equalsIgnoreCase("link"))
                webview.loadUrl(cursor.getString(3));
            else {
                // A null base URL means relative links in the content have nothing to resolve
                // against.
                webview.loadDataWithBaseURL(null, Util.buildHtmlHeader(cursor.getString(0),
                                                                       cursor.getString(1),
                                                                       cursor.getString(2)),
                                                                       "text/html", "utf-8", null);
            }
        } else
            webview.loadUrl("about:blank");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The view may already be torn down when the loader resets, hence the null check before
        // blanking it.
        if (webview != null)
            webview.loadUrl("about:blank");

        articleUrl = null;
        articleTitle = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.single_article, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");
        switch (item.getItemId()) {
        case R.id.menu_article_share:
            // Both values come from the same loaded row; before the first successful load nothing
            // is shared, but the menu item still passes to the superclass.
            if ((articleUrl != null) && (articleTitle != null)) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, articleTitle);
                i.putExtra(Intent.EXTRA_TEXT, articleUrl);
                startActivity(Intent.createChooser(i, "Share Link"));
            }
            break;

        default:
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
