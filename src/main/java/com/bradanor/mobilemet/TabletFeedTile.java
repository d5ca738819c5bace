/*
 * Shows a tile for one feed: a caption from the arguments, the title of the feed's newest item,
 * and an icon loaded from the "placeholder_icon" path. Tapping the tile plays a 300 ms shrink
 * around its centre. When the shrink ends, it asks the host activity to show the categories page
 * for this feed and page_id. The data comes from a CursorLoader that asks for only one row.
 */
package com.bradanor.mobilemet;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.mobilemet.Util.Json;
import com.bradanor.mobilemet.Util.PageRequestHandler;
import com.xtremelabs.imageutils.ImageLoader;
import com.xtremelabs.imageutils.ImageLoader.Options;

public class TabletFeedTile extends Fragment implements LoaderCallbacks<Cursor> {
	protected static final String TAG = "TabletFeedTile";
	private static final String[] PROJECTION = new String[] {
		"_id", "title", "icon", "description"
	};
	protected TextView title = null;
	protected ImageView imageview = null;
	protected ImageLoader imageloader = null;
	protected Options options = null;
	protected View root = null;
	/**
	 * Read from the arguments in onCreateView and used in onLoadFinished to load the icon.
	 */
	private String placeholderIcon = null;

	@Override
	public void onResume() {
		Log.d(TAG, String.format("onResume %d", getArguments().getLong("feed")));
		super.onResume();

		Util.logPageView(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.tablet_feed_tile, container, false);
		// Scales both axes from 100% down to 75%, with the pivot at 0.5 of the view's own size,
		// which is its centre.
		final Animation animation = new ScaleAnimation(1f, 0.75f, 1f, 0.75f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public final void onAnimationEnd(Animation animation) {
				// The host activity must implement PageRequestHandler, or this cast throws.
				PageRequestHandler handler = (PageRequestHandler) getActivity();
				Bundle args = new Bundle();
				args.putLong("feed", getArguments().getLong("feed"));
				args.putInt("page_id", getArguments().getInt("page_id"));
				handler.showCategoriesPage(args);
			}
			@Override public final void onAnimationRepeat(Animation animation) {}
			@Override public final void onAnimationStart(Animation animation) {}
		});
		root.setOnClickListener(new OnClickListener() {
			@Override public final void onClick(View view) {
				// The page request is sent from onAnimationEnd, so the shrink plays in full before
				// navigation.
				view.startAnimation(animation);
			}
		});
		
		title = (TextView)root.findViewById(R.id.title);
		imageview = (ImageView)root.findViewById(R.id.icon);
		((TextView)root.findViewById(R.id.caption_text)).setText(getArguments().getString("caption"));
		placeholderIcon = getArguments().getString("placeholder_icon");

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loader id 0 is scoped to this fragment's own LoaderManager, so several tiles do not
		// clash.
		getLoaderManager().initLoader(0, null, this);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// onLoaderReset checks title for null because it can run after these references are
		// cleared.
		imageloader = null;
		title = null;
		imageview = null;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// "LIMIT 1" rides in the sort-order string, so only the newest row comes back if the
		// provider places sortOrder into its SQL as given.
		Log.d(TAG, "onCreateLoader");
		// query this instance's feed id
		return new CursorLoader(
				getActivity(),
				ItemsUri.itemsUri,
				PROJECTION,
				"feed = ?",
				new String[] { 
					String.valueOf(getArguments().getLong("feed"))
				},
				"date DESC LIMIT 1");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.d(TAG, String.format("onLoadFinished %d", getArguments().getLong("feed")));

		// moveToPosition(0) is false on an empty cursor, so an empty feed leaves the tile as it
		// is.
		if (cursor != null && cursor.moveToPosition(0)) {
			// Index 1 is "title" in PROJECTION.
			title.setText(cursor.getString(1));
			FragmentActivity activity = getActivity();
			// The icon comes from the argument path, not from the cursor's "icon" column; a null
			// bitmap keeps the current image.
			Bitmap bit = Json.load_bitmap_from_filepath(placeholderIcon, activity);
			if (bit != null) {
				imageview.setImageBitmap(bit);
			}
		}
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clears the shown title when the loader's data goes away.
		if (title != null) { title.setText(""); }
	}

}
