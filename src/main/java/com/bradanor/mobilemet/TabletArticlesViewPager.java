/*
 * Pages through all articles of one feed, newest first, in a ViewPager backed by a cursor loader.
 * The feed and the first article to show come from the fragment arguments, while the article on
 * screen is tracked by row id in saved state so recreation returns to the same article even if new
 * rows shift positions. Menu items share the current article, step to the next or previous page,
 * and move a stored text zoom level along a fixed ladder that is pushed to every child article
 * page.
 */
package com.bradanor.mobilemet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lanvira.wx.R;

import java.util.Iterator;
import java.util.List;

public class TabletArticlesViewPager extends Fragment implements LoaderCallbacks<Cursor> {
    private ViewPager viewPager = null;
    protected ArticlePagerAdapter adapter = null;
    /**
     * Row id from the "item" argument; used when there is no saved state.
     */
    private long initialArticleId;
    /**
     * Row id the pager should open on once the cursor arrives; either the saved "current" id or
     * initialArticleId.
     */
    private long currentArticleId;
   
    /**
     * Index order matters: 0 is the row id, 1 the title and 4 the url, as read by share and
     * position lookup.
     */
    private static final String[] projection = {
                                                BaseColumns._ID, 
                                                "title",
                                                "author",
                                                "content",
                                                "url"
                                               };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        initialArticleId = args.getLong("item");
        if (savedInstanceState != null) {
            currentArticleId = savedInstanceState.getLong("current");
        } else
            currentArticleId = initialArticleId;
    }

    @Override
    public void onResume() {
        Log.d("TabletArticlesViewPager", "onResume()");
        super.onResume();
        Util.logPageView(this);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d("TabletArticlesViewPager", "onCreateOptionsMenu()");
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items added by other fragments or the activity, so only this
        // menu's items remain.
        menu.clear();
        inflater.inflate(R.menu.tablet_article, menu);
    }
    
    /**
     * dir greater than 0 steps up and anything else steps down the ladder 50, 75, 100, 150, 200.
     * For example a stored 100 with dir 1 becomes 150, and with dir -1 becomes 75.
     */
    protected void updateZoomLevel(int dir) {
        SharedPreferences settings = this.getActivity().getSharedPreferences("settings", 0);
        // 100 is the default when nothing has been stored yet.
        int currentZoom = settings.getInt("articles.webview.zoomlevel", 100);

        int zoom = 100;
        
        if (dir > 0) {
            switch (currentZoom) {
            case 50:
                zoom = 75;
                break;

            case 75:
                zoom = 100;
                break;
                
            case 100:
                zoom = 150;
                break;
                
            case 150:
                zoom = 200;
                break;
                
            default:
                // Already at 200, or a stored value off the ladder: nothing is written and no page
                // changes.
                return;
            }
        } else {
            switch (currentZoom) {
            case 75:
                zoom = 50;
                break;
                
            case 100:
                zoom = 75;
                break;
                
            case 150:
                zoom = 100;
                break;
                
            case 200:
                zoom = 150;
                break;

            default:
                // Already at 50, or a stored value off the ladder: leave everything unchanged.
                return;
            }
        }
        
        SharedPreferences.Editor ed = settings.edit();
        ed.putInt("articles.webview.zoomlevel", zoom);
        // commit writes synchronously, so pages created afterwards read the new value in their
        // onCreateView.
        ed.commit();
        
        // Now update the zoom level on all child pages.
        List<Fragment> fragments = this.getChildFragmentManager().getFragments();
        // The loop assumes every child fragment is a TabletArticlesWebView; the list from
        // getFragments can hold null entries, which the cast lets through and the check below
        // skips.
        for (Fragment f : fragments) {
            TabletArticlesWebView wv = (TabletArticlesWebView)f;
            if (wv != null)
                wv.setZoomLevel(zoom);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TabletArticlesViewPager", "onOptionsItemSelected()");
        switch (item.getItemId()) {
        case R.id.menu_article_share:
            if (viewPager != null && adapter != null) {
                int position = viewPager.getCurrentItem();
                Cursor cursor = adapter.getCursor();
                // The pager position is used as the cursor row because the adapter pages in cursor
                // order.
                if ((cursor != null)  && (position >= 0)) { 
                    cursor.moveToPosition(position);

                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    // Column 1 is the title and column 4 the url, as laid out in projection.
                    i.putExtra(Intent.EXTRA_SUBJECT, String.format("%s", cursor.getString(1)));
                    i.putExtra(Intent.EXTRA_TEXT, cursor.getString(4));
                    startActivity(Intent.createChooser(i, "Share Link"));
                }
            }
            // Share passes to the superclass, unlike the other handled items which return true.
            return super.onOptionsItemSelected(item);

        case R.id.menu_article_next:
            // ViewPager clamps the requested index, so next on the last page or previous on the
            // first leaves the page where it is.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            break;

        case R.id.menu_article_prev:
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            break;

        case R.id.menu_article_zoomin:
            updateZoomLevel(1);
            break;
            
        case R.id.menu_article_zoomout:
            updateZoomLevel(-1);
            break;
            
        default:
            return super.onOptionsItemSelected(item);
        }
        
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("TabletArticlesViewPager", "onCreateView()");
        View view = inflater.inflate(R.layout.pager_container, container, false);
        viewPager = (ViewPager)view.findViewById(R.id.pager);
        
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SybeMexConfig config = SybeMexApplication.getInstance().config;
        long feedId = getArguments().getLong("feed");
        RssFeed feed = null;
        
        Iterator<RssFeed> itr = config.feed_map.values().iterator();
        // Linear search for the feed whose refCount equals the feed argument; feed stays null if
        // none matches.
        while (itr.hasNext()) {
            RssFeed rd = itr.next();

            if (rd.refCount == feedId) {
                feed = rd;
                break;
            }
        }
        
        // Link mode is on only when the feed was found and its display mode is exactly "link",
        // compared case-sensitively.
        adapter = new ArticlePagerAdapter(this, getArguments().getInt("page_id"), viewPager, feed != null && feed.itemDisplay.contentEquals("link"));
        viewPager.setAdapter(adapter);
        // The adapter must exist before the loader starts, since onLoadFinished hands the cursor
        // straight to it.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroy ()   {
        Log.d("TabletArticlesViewPager", "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView ()   {
        Log.d("TabletArticlesViewPager", "onDestroyView()");
        super.onDestroyView();
        // Dropped with the view so the handlers that check for null skip their work until
        // onActivityCreated builds new ones.
        adapter = null;
        viewPager = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Unlike the single-article view, no limit is applied: every article of the feed, newest
        // first.
        return new CursorLoader(getActivity(), ItemsUri.itemsUri, 
                                projection, 
                                    "feed = ?", 
                                    new String[] { String.valueOf(getArguments().getLong("feed")) },
                                    "date DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int currentPos = 0;
        // Rewind before the scan since a redelivered cursor may have been left at any row.
        cursor.moveToPosition(-1);
        // Finds the row whose id matches currentArticleId, or stays at 0 when absent. For example,
        // with ids 42, 17, 9 and currentArticleId 17, currentPos becomes 1.
        while (cursor.moveToNext()) {
            if (cursor.getLong(0) == currentArticleId) {
                currentPos = cursor.getPosition();
                break;
            }
        }
        
        // The adapter gets the cursor before the pager moves, so the target position exists when
        // it is selected.
        adapter.setCursor(cursor);

        // Set using false so that we don't wait for the animation to finish.
        viewPager.setCurrentItem(currentPos, false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null)
            adapter.setCursor(null);
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);

        if (adapter != null && viewPager != null) {
            Cursor cursor = adapter.getCursor();
            // The row id, not the position, is saved so a reload that inserts newer articles above
            // still returns to the same article.
            if (cursor != null && cursor.moveToPosition(viewPager.getCurrentItem()))
                outState.putLong("current", cursor.getLong(0));
        }
    }
}
