/*
 * Shows the tablet weather map, with a weather-condition icon inside each place pin, and drives
 * the lapse controls, frame progress, status texts and an optional Twitter panel. createPlacePin
 * and update call updatePinIcon, which picks the icon drawable for a pin's current conditions.
 * createMarker turns that choice into a marker bitmap: it composites each icon set once on a
 * background task and caches it in pinIcons. When a set finishes loading, update runs again so
 * that pins first drawn as plain pins get their icon. The product and location text views sit on
 * the places button fetched in onResume, so they are only written between onResume and onPause.
 */
package com.bradanor.mobilemet;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class TabletTiledProductsActivity extends TiledProductsActivityBase
{
	private ImageView lapseToggleView;
	private TextView frameTimeView;
	private ProgressBar progressBar;
	private TextView primaryStatusView;
	private TextView secondaryStatusView;
	
	private TextView productTextView = null;
	private TextView locationNameView = null;
	private String productText = null;
	
	private boolean paused = true;
	
	/**
	 * Returns null when the resource does not resolve to a BitmapDrawable, for example a shape or
	 * vector drawable.
	 */
	private static Bitmap loadBitmap(Resources res, int drawableID)
	{
		Drawable bmDrawable = res.getDrawable(drawableID);
		return (bmDrawable instanceof BitmapDrawable ? ((BitmapDrawable)bmDrawable).getBitmap() : null);
	}
	
	/**
	 * background is the pin background and must not be null. It is copied to a mutable ARGB_8888
	 * bitmap so the Canvas can draw icon on the copy and the resource bitmap is left alone.
	 */
	private static Bitmap composeMarkerIcon(Bitmap icon, Bitmap background)
	{
		Bitmap bmp = background.copy(Bitmap.Config.ARGB_8888, true);
		
		Canvas canvas = new Canvas(bmp);
		Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		
		// The icon is scaled to fill a box given as fractions of the background: left at 0.144 of
		// the width, top at 0.173 of the height, right at half the width and bottom at 0.60 of the
		// height. For a 100x120 background the box is (14.4, 20.76) to (50, 72), whatever the
		// icon's own size.
		final float insetX = 0.144f,
			insetY = 0.173f,
			scaleX = 0.5f,
			scaleY = 0.60f;
		float bw = (float)background.getWidth();
		float bh = (float)background.getHeight();
		RectF dst = new RectF(bw * insetX, bh * insetY, bw * (scaleX), bh * (scaleY));
		canvas.drawBitmap(icon, src, dst, null);
		
		return bmp;
	}
			
	/**
	 * pinIndex holds the weather icon drawable ID chosen by updatePinIcon, and is -1 until then or
	 * when no report exists. selected is true only while the marker last built by createMarker
	 * shows that icon rather than a plain pin.
	 */
	private class TabletPlacePin extends PlacePin
	{
		int pinIndex;
		boolean selected;
		
		TabletPlacePin()
		{
			pinIndex = -1;
		}
	};
	
	/**
	 * Registers the pin in placePins under its index, replacing any earlier pin with that index.
	 * It also picks the icon ID straight away, so createMarker can use it.
	 */
	@Override
	protected PlacePin createPlacePin(int index, String name, PinStyle pinStyle, LatLng loc)
	{
		TabletPlacePin pin = new TabletPlacePin();
		pin.id = index;
		placePins.put(index, pin);
		pin.name = name;
		pin.style = pinStyle;
		pin.loc = loc;
		
		updatePinIcon(pin);
		
		return pin;
	}
	
	/**
	 * One cached set of composited marker bitmaps for a weather icon, one bitmap per pin
	 * background. createMarker puts the set in pinIcons before loading starts, so an entry whose
	 * visible is false is either still loading or failed.
	 */
	private class TabletPinImages
	{
		BitmapDescriptor pinIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_client_devicelocation),
			pinIconHighlight = pinIcon, pinIconSelected = pinIcon;
		Bitmap pinBitmap, pinBitmapSelected, pinBitmapHighlight;
		boolean iconsLoaded = false;
		// Set once the icons have loaded; pins made before then keep the plain pin and are redone.
		boolean visible = false;
	};
	
	/**
	 * Pins keyed by the index given to createPlacePin. onCreateView hands the same array to
	 * pinsView, so the base class walks these pins too.
	 */
	private final SparseArray<TabletPlacePin> placePins = new SparseArray<TabletPlacePin>();
	/**
	 * Icon sets keyed by weather icon drawable ID, so pins showing the same condition share one
	 * set of bitmaps and one load.
	 */
	private final SparseArray<TabletPinImages> pinIcons = new SparseArray<TabletPinImages>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Without this call, the fragment's onCreateOptionsMenu is never invoked.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Removes items already in the menu, so only the tablet map menu shows.
		menu.clear();
		
		inflater.inflate(R.menu.menu_tablet_tiledproductsactivity, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.action_layer:
			showMapLayersActivity(0);
			break;

		default:
			break;
		}
		// The layer item still reaches the superclass handler, as every other item does.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState)
	{
		destroyed = false;
		
		// A view that was already inflated is returned as is. Listeners, view lookups, init and
		// the Twitter child fragment are therefore set up only on the first call.
		if (topView != null)
		{
			return topView;
		}
		topView = inf.inflate(R.layout.tile_tiled_products_tablet, container, false);
		
		View.OnClickListener toggleListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				toggleLapse();
			}
		};

		lapseToggleView = (ImageView)findViewById(R.id.button_lapse);
		lapseToggleView.setOnClickListener(toggleListener);

		frameTimeView = (TextView)findViewById(R.id.text_frametime);
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
		primaryStatusView = (TextView)findViewById(R.id.product_primary_status);
		secondaryStatusView = (TextView)findViewById(R.id.product_secondary_status);
		pinsView = placePins;
		
		init();
	
		SourcedTab currentTab = (SourcedTab)SybeMexConfig.pageForFragment(this);
		
		// Only on a fresh start: after re-creation the child fragment manager restores the Twitter
		// fragment it already holds, and adding another would duplicate it.
		if (savedInstanceState == null)
		{
			if (currentTab.source != null)
			{
				FragmentManager fragmentManager = getChildFragmentManager();
				
				FragmentTransaction transaction = fragmentManager.beginTransaction();
	
				TabletTwitterView twitterView = new TabletTwitterView();
				
				Bundle args = new Bundle();
				args.putString("title", currentTab.source.title);
				args.putString("baseurl", "https://www.twitter.com");
				// The 700x500 content is only a starting size; TabletTwitterView rebuilds it for
				// the web view's real size on layout.
				args.putString("content", currentTab.source.buildContent(700, 500));
				args.putString("twitter", currentTab.source.id);
				twitterView.setArguments(args);
				
				transaction.add(R.id.tile_snapshot_frame, twitterView);
				
				transaction.commit();
			}
			else
			{
				// With no Twitter source the bottom drawer has nothing to show, so it is hidden.
				SlidingDrawer drawer = (SlidingDrawer)findViewById(R.id.mapoverlay_bottom_drawer);
				drawer.setVisibility(View.GONE);
			}
		}
	
		return topView;
	}
	
	/**
	 * Maps the frame to 0–100 so that the last frame reads 100: frame 3 of 7 gives 3 * 100/6 = 50,
	 * and frame 6 gives 100. With one frame or none the bar is full, which also avoids dividing by
	 * zero.
	 */
	protected void setFrameTime(String frameTime, int currentFrame, int totalFrameCount)
	{
		int progress = (totalFrameCount > 1 ? (int)Math.min((float)currentFrame * (100.0f / (float)(totalFrameCount - 1)), 100) :
			100);
		progressBar.setProgress(progress);
		frameTimeView.setText(frameTime);
	}
	
	/**
	 * Keeps productText so onResume can show it again. The view fields are null while paused, so
	 * only the saved copy changes then. Primary status reads offline when no report is valid;
	 * secondary reads offline when there are no reports at all.
	 */
	protected void setProductText(String productText, int num_valid_reports, int num_total_reports)
	{
		this.productText = productText;
		if (productTextView != null)
		{
			productTextView.setText(this.productText);
		}
		
		if (primaryStatusView != null)
		{
			if (num_valid_reports == 0)
			{
				primaryStatusView.setText(getResources().getString(R.string.text_station_status_offline));
			}
			else
			{
				primaryStatusView.setText(getResources().getString(R.string.text_station_status_online));
			}
		}
		
		if (secondaryStatusView != null)
		{
			if (num_total_reports == 0)
			{
				secondaryStatusView.setText(getResources().getString(R.string.text_station_status_offline));
			}
			else
			{
				secondaryStatusView.setText(getResources().getString(R.string.text_products_with_current_data));
			}
		}
	}
	
	protected void updateLocationName()
	{
	}

	protected void setLapseToggleWidgetState(boolean active)
	{
		lapseToggleView.setImageResource(active ? R.drawable.ic_action_pause_dark : R.drawable.ic_action_play_dark);
	}

	/**
	 * The location name is refreshed only while the places button's view is held, between onResume
	 * and onPause.
	 */
	protected void checkPlaces()
	{
		super.checkPlaces();
		
		if (locationNameView != null)
		{
			locationNameView.setText(currentLocationName());
		}
	}
	
	/**
	 * The whole marker is rebuilt only when the pin has one and its icon choice changed; otherwise
	 * only the info window is refreshed. Non-tablet pins always take the info-window path.
	 */
	@Override
	protected void updateWeatherInfo(PlacePin pin)
	{
		if (pin.marker == null || !(pin instanceof TabletPlacePin) || !updatePinIcon((TabletPlacePin)pin))
		{
			updateInfoWindow(pin);
		}
		else
		{
			updateMarker(pin, true);
		}
	}

	/**
	 * Asks the fetcher for the pin's current conditions and picks the day or night standard icon,
	 * or -1 when there is no report. Returns true when the ID differs or the marker does not yet
	 * show the weather icon, and it clears selected. A pin whose icon set is still loading
	 * therefore keeps reporting a change on each update until createMarker draws the icon.
	 */
	private boolean updatePinIcon(TabletPlacePin pin)
	{
		WeatherDataFetcher.QuickInfo qi = weatherDataFetcher.queryLocation(pin.id, pin.loc.latitude, pin.loc.longitude, false);
		
		int iconID = -1;
		WeatherDataFetcher.CurrentConditions cc = qi.currentConditions;
		if (cc != null && cc.report != null)
		{
			Util.MetarWrapper wrapper = new Util.MetarWrapper(cc.report, null, null);
			if (cc.report.daylight)
			{
				iconID = wrapper.getWeatherImages().dayStandard;
			}
			else
			{
				iconID = wrapper.getWeatherImages().nightStandard;
			}
		}
		
Log.w("BaronWx:Map", String.format("iconID == %1$d", iconID));
		boolean changed = (iconID != pin.pinIndex || !pin.selected);
		if (changed)
		{
			pin.pinIndex = iconID;
			pin.selected = false;
		}
		
		return changed;
	}
	
	/**
	 * Falls back to a fixed English label when the app has no location name.
	 */
	private String currentLocationName()
	{
		String currentLocation = app.getLocationName();
		return (currentLocation == null ? "Current location" : currentLocation);
	}
	
	/**
	 * After the base update, re-picks every pin's icon and passes changed pins that already have a
	 * marker to updateMarker. This is also how pins pick up an icon set once its background load
	 * finishes.
	 */
	protected void update()
	{
		super.update();

		int count = placePins.size();
		
		for (int i = 0; i < count; i++)
		{
			TabletPlacePin pin = placePins.valueAt(i);
			if (updatePinIcon(pin))
			{
				if (pin.marker != null)
				{
					updateMarker(pin, true);
				}
			}
		}
	}
	
	protected void setSecondaryProductText(String text)
	{
		// do nothing
	}

	@Override
	public void onPause()
	{
		super.onPause();

		paused = true;
		
		Util.hidePlacesButton((ActionBarActivity)getActivity());
		
		// The places button is hidden now, so these views are dropped. setProductText and
		// checkPlaces skip them until onResume looks them up again.
		productTextView = null;
		locationNameView = null;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		paused = false;
		
		// The places button comes from the host activity, so its text views are looked up afresh
		// each time the fragment resumes.
		View placesButton = Util.showPlacesButton((ActionBarActivity)getActivity());
		locationNameView = (TextView)placesButton.findViewById(R.id.places_location_name);
		productTextView = (TextView)placesButton.findViewById(R.id.places_product_name);
		
		placesButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showPlacesChooser();
			}
		});
		
		locationNameView.setText(currentLocationName());
		// Product text set while paused is applied here.
		if (productText != null)
		{
			productTextView.setText(productText);
		}
		productTextView.setVisibility(View.VISIBLE);
		
		Util.logPageView(this);
	}
	
	/**
	 * Returns null when there is no pins layer or the pin is not a tablet pin.
	 */
	protected Marker createMarker(PlacePin pin)
	{
		if (pinsLayer == null)
		{
			return null;
		}

		if (!(pin instanceof TabletPlacePin))
		{
			return null;
		}
		
		TabletPlacePin tabletPin = (TabletPlacePin)pin;

		Bitmap icon = null;
		
		// Icon IDs -1 and 0 both mean there is no weather icon, so the plain pin for the style is
		// used below.
		if (tabletPin.pinIndex != -1 && tabletPin.pinIndex != 0)
		{
			TabletPinImages currentPinImages = pinIcons.get(tabletPin.pinIndex);
		
			// visible is set only after a successful load, so a set that is still loading, or one
			// that failed, falls to the else branch.
			if (currentPinImages != null && currentPinImages.visible)
			{
				// Marks the pin as showing its weather icon, so updatePinIcon reports no change
				// until the ID changes.
				tabletPin.selected = true;
Log.w("BaronWx:Map", String.format("Showed correct icon for %1$s (%2$d)", tabletPin.name, tabletPin.pinIndex));
				// Each style gets its icon on the same background the fallback below uses:
				// TEMPORARY the temporary pin, DEVICE_LOC the blank pin, and other styles the
				// selected pin.
				switch (pin.style)
				{
				case TEMPORARY:
					icon = currentPinImages.pinBitmapHighlight;
					break;
				case DEVICE_LOC:
					icon = currentPinImages.pinBitmap;
					break;
				default:
					icon = currentPinImages.pinBitmapSelected;
					break;
				}
			}
			else
			{
Log.w("BaronWx:Map", String.format("Do not have correct icon for %1$s (%2$d)", tabletPin.name, tabletPin.pinIndex));
				// Keeps updatePinIcon reporting a change, so the update after loading redraws this
				// pin.
				tabletPin.selected = false;
				
				// Only the first request for an icon ID starts a load; later requests find the
				// entry already in pinIcons. A set whose load failed stays in the map with visible
				// false, so it is not retried and its pins keep the plain pin.
				if (currentPinImages == null)
				{
					final int pinStyleIconID = tabletPin.pinIndex;
					
					final TabletPinImages iconSet = new TabletPinImages();
					
					final Resources res = getResources();

					pinIcons.put(pinStyleIconID, iconSet);
Log.w("BaronWx:Map", String.format("Loading graphics for %1$d", pinStyleIconID));
					new AsyncTask<Void, Void, TabletPinImages>()
					{
						@Override
						protected TabletPinImages doInBackground(Void... params)
						{
							return (loadIcons());
						}
						
						@Override
						protected void onPostExecute(TabletPinImages results)
						{
							// Runs on the main thread. Setting visible here, not in loadIcons,
							// means createMarker sees the set only once all three bitmaps exist.
							// update is skipped once the view has been destroyed.
							if (results != null)
							{
								results.visible = true;
								if (!destroyed)
								{
									update();
								}
Log.w("BaronWx:Map", String.format("Finished loading graphics for %1$d", pinStyleIconID));
							}
						}
						
						// Composites the weather icon onto each of the three pin backgrounds.
						// Returns null if the icon is not a bitmap or a resource is missing, and
						// then the set never becomes visible.
						private TabletPinImages loadIcons()
						{
							TabletPinImages images = null;

							Bitmap pinBmp = loadBitmap(res, pinStyleIconID);
							if (pinBmp != null)
							{
								try
								{
									iconSet.pinBitmapSelected = composeMarkerIcon(pinBmp, loadBitmap(res, R.drawable.map_pin_blank_selected));
									
									iconSet.pinBitmap = composeMarkerIcon(pinBmp, loadBitmap(res, R.drawable.map_pin_blank));
									
									iconSet.pinBitmapHighlight = composeMarkerIcon(pinBmp, loadBitmap(res, R.drawable.map_pin_blank_temporary));
									
									iconSet.iconsLoaded = true;

									images = iconSet;
								}
								catch (Resources.NotFoundException e)
								{
									Log.w("BaronWx:Map", e.getMessage());
								}
							}
							
							return images;
						}
					}
					.execute();
				}
			}
		}
		
		// Reached when there is no weather icon, or while its set is loading or after its load
		// failed.
		if (icon == null)
		{
			switch (pin.style)
			{
			case DEVICE_LOC:
				icon = loadBitmap(getResources(), R.drawable.map_pin_blank);
				break;
			case TEMPORARY:
				icon = loadBitmap(getResources(), R.drawable.map_pin_blank_temporary);
				break;
			default:
				icon = loadBitmap(getResources(), R.drawable.map_pin_blank_selected);
				break;
			}
		}

		Marker marker = pinsLayer.addMarker(pin.loc, icon);
		
		return marker;
	}
	
	@Override
	protected void showMapLayersActivity(Bundle params)
	{
		// stop lapsing
		if (lapseActive)
		{
			map.stopAnimation();
			lapseActive = false;
		}

		// The dialog's result comes back tagged with MAP_LAYER_SELECTION_REQUEST.
		DialogWrapper.startDialogForResult(this, params, MapLayerSelectionDialog.class, MAP_LAYER_SELECTION_REQUEST, "fragment_location_conditions_popup");
	}
	
	@Override
	protected void setLegendImage(int legendImage)
	{
		// -1 and 0 mean the layer has no legend, so the image is hidden rather than left showing
		// the previous legend.
		if (legendImage == -1 || legendImage == 0)
		{
			legend.setVisibility(View.GONE);
		}
		else
		{
			legend.setVisibility(View.VISIBLE);
			legend.setImageResource(legendImage);
		}
	}
}
