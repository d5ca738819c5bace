/*
 * Builds a tablet home screen as a grid of tile fragments, one for each navigation item of the
 * TilesTab page configured for this fragment, picking each tile's fragment class and argument
 * bundle by the item's type. onCreateView inflates the layout, looks up the page, sets up the ad
 * and, on first creation only, adds all tiles to the R.id.grid container in one child transaction.
 * The nested static tile fragments read their arguments back in their own onCreateView. On a click
 * they ask the host activity or the application to show a page or tab, or they start another
 * activity. Activity results that reach the home page are passed on to every child tile.
 */
package com.bradanor.mobilemet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class TabletHomePage extends Fragment {
	protected static final String TAG = "TabletHomePage";

	protected GridHomeLayout grid = null;
	/**
	 * Set at the end of the first onCreateView so that tiles are added at most once per instance,
	 * because the child fragment manager keeps the tiles after the view is destroyed.
	 */
	protected boolean created = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each child tile gets the same request code, result code and data, and tiles that did not
		// expect that code are left to ignore it.
		List<Fragment> frags = getChildFragmentManager().getFragments();
		for( Fragment f : frags ) {
			f.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Fragment.instantiate needs the tile class's public no-argument constructor and attaches args
	 * as its arguments. The tile is only queued in the grid container, and nothing shows until the
	 * caller commits trans.
	 */
	private void addTileFragment(FragmentTransaction trans, Class<? extends Fragment> cls, Bundle args) {
		Fragment fragment = Fragment.instantiate(getActivity(), cls.getName(), args);
		trans.add(R.id.grid, fragment);
	}

	private void addWebTile(FragmentTransaction trans, NavItem item, boolean externalLink) {
		// The caller must pass a WebItem or the cast fails. Both tile kinds get the same url and
		// image, and only their launch behaviour differs.
		WebItem labeledLink = (WebItem)item;
		Bundle args = new Bundle();
		args.putString("url",   labeledLink.link.url);
		args.putString("image", labeledLink.image);

		if( externalLink ) {
			addTileFragment(trans, ExternalWebPageTileFragment.class, args);
		}
		else {
			addTileFragment(trans, WebPageTileFragment.class, args);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.tablet_homepage_view, container, false);
		grid = (GridHomeLayout)root.findViewById(R.id.grid);

		// The page must be a TilesTab, and the order of its tiles list sets the order in which
		// tiles are added to the grid.
		TilesTab page = (TilesTab) SybeMexConfig.pageForFragment(this);

		Util.setupAd(this,root);

		// After recreation from saved state, or on a later onCreateView, the child manager already
		// holds the tiles, and adding them again would duplicate every one.
		if (!created && (savedInstanceState == null) ) {
			FragmentTransaction trans = getChildFragmentManager().beginTransaction();

			for(NavItem item : page.tiles) {

				switch(item.type) {
					case STD_ALERTS: {
						AlertsItem alert = (AlertsItem) item;

						Bundle args = new Bundle();
						args.putString("image", alert.image);
						addTileFragment(trans, AlertsTileFragment.class, args);

						break;
					}
					case STD_CURRENT_CONDITIONS: {
						addTileFragment(trans, WeatherConditionFragment.class, null);
						break;
					}
					case STD_RSS: {
						RssFeedLink rssLink = (RssFeedLink)item;

						Bundle args = new Bundle();
						// The feed is passed as its refCount long, with the page index and icon
						// path alongside, for TabletFeedTile to read back.
						args.putLong("feed",                rssLink.feed.refCount);
						args.putString("caption",           rssLink.title);
						args.putInt("page_id",              rssLink.index);
						args.putString("placeholder_icon",  rssLink.image);

						addTileFragment(trans, TabletFeedTile.class, args);
						break;
					}
					case STD_TWITTER:
					{

						TwitterItem twitterItem = (TwitterItem) item;

						Bundle args = new Bundle();

						args.putString("twitter", twitterItem.account.id);
						args.putString("title",   twitterItem.label);
						args.putString("text",    twitterItem.text);

						// A non-null image selects the image tile and is passed to it as its
						// "image".
						if ( twitterItem.image != null )
						{
							args.putString("image", twitterItem.image);
							addTileFragment(trans, TabletTwitterImageTile.class, args);
						}
						else
						{
							// A non-image tile
							addTileFragment(trans, TabletTwitterTile.class, args);
						}

						break;
					}
					case STD_MAP: {
						MapItem mapItem = (MapItem)item;

						Bundle args = new Bundle();
						args.putString("title", mapItem.label);

						addTileFragment(trans, WeatherMapFragment.class, args);
						break;
					}
					case STD_WEB: {
						addWebTile(trans, item, false);
						break;
					}
					case STD_EXTWEB: {
						addWebTile(trans, item, true);
						break;
					}
					case STD_MEDIA:
					{

						addTileFragment(trans, TabletMediaTile.class, null);
						break;
					}
					// Item types without a case here get no tile.
					default:
						break;
				}
			}
			// A single commit adds all queued tiles together in list order.
			trans.commit();
		}

		created = true;
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so returning to the page logs another view.
		Util.logPageView(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the grid reference together with the view so the destroyed layout is not held
		// while the fragment lives on. onCreateView sets it again.
		grid = null;
	}

	/**
	 * Base tile that only inflates the image tile layout. Subclasses fill its image and text and
	 * add click handling.
	 */
	public static class ImageTileFragment extends Fragment {
		public ImageTileFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		    View root =  inflater.inflate(R.layout.item_image_tile, container, false);

			return root;
		}
	}

	public static class WebPageTileFragment extends ImageTileFragment  {
		public WebPageTileFragment() {}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View root = super.onCreateView(inflater, container, savedInstanceState);

			ImageView imageView = (ImageView) root.findViewById(R.id.image);

			// A missing path, or a bitmap that fails to load, leaves the layout's own image in
			// place, and the crop scale type is applied either way.
			String path = getArguments().getString("image");
			if(path!=null) {
				Bitmap bitmap = Util.Json.load_bitmap_from_filepath(path, getActivity());
				if(bitmap!=null) {
					imageView.setImageBitmap(bitmap);
				}
			}

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launch();
				}
			});

			return root;
		}

		protected void launch() {
			// The host activity must implement Util.PageRequestHandler. The url argument is copied
			// into a new bundle under the same key for it.
			Util.PageRequestHandler handler = (Util.PageRequestHandler) getActivity();
			Bundle webParams = new Bundle();
			webParams.putString("url", getArguments().getString("url"));
			handler.showWebPage(webParams);
		}
	}


	public static class ExternalWebPageTileFragment extends WebPageTileFragment  {
		public ExternalWebPageTileFragment() {
		}

		@Override
		protected void launch() {
			// Opens the url with an ACTION_VIEW intent instead of the host activity's web page,
			// letting the system choose an app to show it.
			String pageUrl = getArguments().getString("url");
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl)));
		}
	}

	public static class AlertsTileFragment extends Fragment {

		public AlertsTileFragment()
		{
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View root = inflater.inflate(R.layout.tablet_alerts_tile, container, false);

			// Clicks are taken on the relative layout inside the tile, not on root.
			RelativeLayout layout = (RelativeLayout) root.findViewById(R.id.relative_thumb_tile);

			layout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					launch();
				}
			});

			RoundedImageView image = (RoundedImageView) root.findViewById(R.id.image);

			String path = getArguments().getString("image");

			if(path!=null)
			{
				Bitmap bitmap = Util.Json.load_bitmap_from_filepath(path, getActivity());
				if(bitmap!=null)
				{
					image.setImageBitmap(bitmap);
				}
			}
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			return root;
		}

		protected void launch()
		{
			// Switches to the alerts tab through the application singleton rather than through the
			// host activity.
			SybeMexApplication app = SybeMexApplication.getInstance();
			app.requestTab(SybeMexApplication.TabType.STD_ALERTS);
		}
	}

	public static class WeatherMapFragment extends ImageTileFragment {

		/**
		 * Set in onCreate, which runs before onCreateView, so the click listener finds it filled.
		 */
		SybeMexApplication application;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View root = super.onCreateView(inflater, container, savedInstanceState);

			TextView textView = (TextView) root.findViewById(R.id.text);
			textView.setText(getArguments().getString("title"));

			ImageView imageView = (ImageView) root.findViewById(R.id.image);
			// The picture is a fixed drawable, and unlike the web tiles this tile takes no image
			// argument.
			Drawable mapDrawable = getResources().getDrawable(R.drawable.weather_map_large);
			imageView.setImageDrawable(mapDrawable);

			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					application.requestTab(SybeMexApplication.TabType.STD_MAP);
				}
			});

			return root;
		}

		@Override public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			application = SybeMexApplication.getInstance();
		}
	}
}
