/*
 * Shows one RSS feed's items in a grid, loaded through a CursorLoader that filters
 * ItemsUri.itemsUri by the "feed" argument, newest first. onCreateView builds the grid and image
 * loader. onActivityCreated builds the adapter from the feed's item style and starts the loader,
 * whose cursors are swapped into that adapter. onDestroyView releases the loader, adapter and
 * grid. Tapping a video-like item opens it in an external viewer; any other item opens
 * TabletArticlesActivity with the feed, item and page_id.
 */
package com.bradanor.mobilemet;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.flurry.android.FlurryAgent;
import com.xtremelabs.imageutils.ImageLoader;
import com.xtremelabs.imageutils.ImageLoader.Options;
import com.xtremelabs.imageutils.ImageLoader.Options.ScalingPreference;

public class TabletCategoriesView extends Fragment implements LoaderCallbacks<Cursor>, OnItemClickListener {
	/**
	 * Column order matters: onItemClick reads the item id by index 0, so "_id" must stay first.
	 */
	private static final String[] PROJECTION = new String[] {
		"_id", "title", "date", "url", "url_mimetype", "icon", "description"
	};
	protected static String TAG = "TabletCategoriesView";
	protected GridView list = null;
	protected ImageLoader imageloader = null;
	protected Options options = null;
	protected FeedItemAdapter adapter = null;

	@Override
	public void onResume() {
		Log.d(TAG, String.format("onResume %s", getArguments().getLong("feed")));

		super.onResume();
		FlurryAgent.logEvent("RSS Feed " + getFeed().title + ": Page View");
	}

	/**
	 * Looks up the "feed" key in the RssTab chosen by "page_id"; the cast throws if that page is
	 * not an RssTab.
	 */
	protected RssFeedEntry getFeed() {
		int page_id = getArguments().getInt("page_id");
		// A negative page_id falls back to the first RSS tab among the configured pages
		if (page_id < 0) {
			// Returns from the first RssTab it meets, even if that tab has no entry for the key.
			for (NavTabBase o : SybeMexApplication.getInstance().config.pages) {
				if (o instanceof RssTab) {
					RssTab t = (RssTab)o;
					return t.findEntryByKey(getArguments().getLong("feed"));
				}
			}
			// Reached only when no configured page is an RssTab.
			return ((RssTab) SybeMexApplication.getInstance().config.pageAt(page_id))
					.findEntryByKey(getArguments().getLong("feed"));
		} else {
			return ((RssTab) SybeMexApplication.getInstance().config.pageAt(page_id))
					.findEntryByKey(getArguments().getLong("feed"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_category_view, container, false);
		Util.setupAd(this, root);
		list = (GridView)root.findViewById(R.id.grid);
		list.setOnItemClickListener(this);
		// Tied to this fragment's lifecycle and destroyed in onDestroyView, so it is rebuilt with
		// each new view.
		imageloader = ImageLoader.buildImageLoaderForSupportFragment(this);
		options = new ImageLoader.Options();
		// The same drawable is used while an image loads and when it fails, so a failed image
		// looks like one still loading.
		options.placeholderImageResourceId = R.drawable.misc_pulldown_bg;
		options.unsuccessfulLoadResourceId = R.drawable.misc_pulldown_bg;
		options.scalingPreference = ScalingPreference.LARGER_THAN_VIEW_OR_FULL_SIZE;
		imageloader.setDefaultOptions(options);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// onDestroyView clears the adapter, so here it should be null; the log prints "oops"
		// otherwise.
		Log.d(TAG, String.format("onActivityCreated %s", (adapter == null ? "ok" : "oops")));
		super.onActivityCreated(savedInstanceState);

		// Needs the feed's itemStyle, so getFeed() must resolve before the grid gets an adapter.
		adapter = new FeedItemAdapter(
				getActivity(),
				imageloader,
				options,
				getFeed().itemStyle,
				getResources().getBoolean(R.bool.tablet));

		list.setAdapter(adapter);
		// With id 0, initLoader reuses an existing loader after the view is re-created and gives
		// its last cursor back instead of starting a new query.
		getLoaderManager().initLoader(0, null, this);
	}
	@Override
	public void onDestroyView() {
		Log.d(TAG, String.format("onDestroyView %s", getArguments().getLong("feed")));
		super.onDestroyView();

		// The loader outlives the view, so onLoadFinished and onLoaderReset check the adapter for
		// null after this.
		imageloader.destroy();
		imageloader = null;
		adapter = null;
		list = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
		Log.d(TAG, String.format("Item %d %d was clicked", position, id));
		// The cast relies on the adapter returning its cursor moved to the tapped row.
		Cursor cursor = (Cursor)parent.getItemAtPosition(position);
		String urlMimetype = cursor.getString(cursor.getColumnIndexOrThrow("url_mimetype"));
		Log.d(TAG, String.format("mime: %s", urlMimetype));
		// For example "video/mp4" or "flv-application/octet-stream" go to an external player; a
		// null or any other type opens as an article.
		if (urlMimetype != null && (urlMimetype.startsWith("video/") || urlMimetype.startsWith("flv-application/"))) {
			Uri data = Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow("url")));
			Intent launcher = new Intent(Intent.ACTION_VIEW, data);
			launcher.setDataAndType(data, urlMimetype);
			try {
				// If no installed app handles the type, the exception is caught and the tap does
				// nothing.
				startActivity(launcher);
			} catch (ActivityNotFoundException e) {
			}
		} else {
			Bundle args = new Bundle();
			args.putLong("feed", getArguments().getLong("feed"));
			// Column 0 is "_id" in PROJECTION.
			args.putLong("item", cursor.getLong(0));
			args.putInt("page_id", getArguments().getInt("page_id"));

			Intent intent = new Intent(getActivity(), TabletArticlesActivity.class);
			intent.putExtra("fragmentArgs", args);
			startActivity(intent);
			// Zero resources turn off the activity switch animation.
			getActivity().overridePendingTransition(0, 0);
		}
	}

	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// query this instance's feed id
		return new CursorLoader(
				getActivity(),
				ItemsUri.itemsUri,
				PROJECTION,
				"feed = ?",
				new String[] { 
					String.valueOf(getArguments().getLong("feed"))
				},
				"date DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Results are sorted by "date DESC"; the feed id goes in as a selection argument, not
		// joined into the SQL text.
		Log.d(TAG, String.format("onLoadFinished %d", getArguments().getLong("feed")));
		// Skipped if the view was destroyed and the adapter cleared.
		if (adapter != null) {
			adapter.swapCursor(cursor);
		}
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (adapter != null) {
			// Drops the adapter's reference before the loader releases the old cursor.
			adapter.swapCursor(null);
		}
	}

}
