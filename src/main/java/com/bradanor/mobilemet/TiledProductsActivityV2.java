/*
 * A TiledProductsActivityBase subclass that supplies the map screen's layout and widgets. It
 * inflates radar_activity_v2 once and reuses it as topView, wires the lapse toggle, layers menu
 * button and places picker, reads the map paddings, and then calls init. The base class calls the
 * overridden hooks to push product names, frame time, lapse state and location name into the text
 * views, and to create pins and map markers. Pins are recorded by member id in pinsById, which is
 * also handed to the base class as pinsView.
 */
package com.bradanor.mobilemet;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.MediaManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lanvira.wx.R;

/** A fragment showing tiled map products with place pins. */
@SuppressWarnings("deprecation")
public class TiledProductsActivityV2 extends TiledProductsActivityBase {
	
	/** Text box showing the friendly name of the product we're viewing */
	private TextView productView;
	
	/** Text box showing the secondary products currently displayed */
	private TextView secondaryProductView;
	
	/** View for elapsed time text */
	private TextView frameTimeView;
	
	/** View to toggle lapse animation */
	private ImageView lapseToggleView;
	
	/** Current name of the location */
	private TextView locationNameView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		destroyed = false;
		View rootView;
		// Returning the cached topView keeps the widget fields and listeners from the first
		// inflate valid, and avoids calling init twice.
		if(topView != null) {
			//if we already have a view up, just return it
			rootView = topView;
		} else {
			// Not attached to parent here, because the fragment framework adds the returned view
			// itself.
			rootView = topView = inflater.inflate(R.layout.radar_activity_v2, parent, false);
			
			Util.setupAd(this, topView);
			// pinsView aliases pinsById, so pins added by createPlacePin are visible to the base
			// class through pinsView.
			pinsView = pinsById;
			
			lapseToggleView = (ImageView)findViewById(R.id.lapsetoggle);
			lapseToggleView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleLapse();
				}
				
			});
			productView = (TextView)findViewById(R.id.msgbar_product);
			frameTimeView = (TextView)findViewById(R.id.msgbar_time);
			secondaryProductView = (TextView)findViewById(R.id.msgbar_product2);	
			final View menuButton = findViewById(R.id.menu_button);
			menuButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//Alternate layer selection to put up dialog box
					showMapLayersActivity(0);
				}
				
			});
			
			locationNameView = (TextView)findViewById(R.id.location_name);
			
			View placesPicker = findViewById(R.id.places_picker);
			placesPicker.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPlacesChooser();
				}
				
			});
			// The paddings are read once on first inflate and stored in base-class fields before
			// init runs.
			Resources res = getResources();			
			mapPaddingTop = res.getDimensionPixelSize(R.dimen.map_padding_top);
			mapPaddingBottom = res.getDimensionPixelSize(R.dimen.map_padding_bottom);
			mapPaddingWithLegend = res.getDimensionPixelSize(R.dimen.map_padding_with_legend);
			
			// Runs last, after every widget and padding field has been set.
			init();
		}
		return rootView;
	}
	
	/** Update the place list, check for location changes, and check for menu item changes */
	@Override
	protected void checkPlaces() {
		super.checkPlaces();
		updateLocationName();
	}

	/** Update the location name */
	@Override
	protected void updateLocationName() {
		String locname = app.getLocationName();
		// Falls back to fixed text when the app has no location name.
		if(locname == null) {
			locname = "Current location";
		}
		// Checked because checkPlaces can run before the view has been inflated.
		if(locationNameView != null) {
			locationNameView.setText(locname);
		}
	}

	@Override
	protected void setFrameTime(String frameTime, int index, int maxIndex) {
		// Example: frameTime "12:00" displays as " (12:00)"; index and maxIndex are not used.
		frameTimeView.setText(" (" + frameTime + ")");
	}

	@Override
	protected void setProductText(String productText, int pastFrames,
			int futureFrames) {
		// The past and future frame counts are not used by this layout.
		productView.setText(productText);
	}
	
	@Override
	protected void setSecondaryProductText(String secondaryProductText) {
		secondaryProductView.setText(secondaryProductText);
	}
	
	@Override
	protected void setLapseToggleWidgetState(boolean isRunning) {
		lapseToggleView.setImageResource(isRunning ? R.drawable.toggle_on_black : R.drawable.toggle_off_black);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	protected Marker createMarker(
		PlacePin p)
	{
		// With no pins layer there is nothing to draw on, so no marker is created.
		if(pinsLayer == null) {
			return null;
		}
		// Example: at density 2.0 the pin bitmap is 70 px tall.
		final int pin_height = (int)(35 * getActivity().getResources().getDisplayMetrics().density); //preferred pushpin height is 35dp
		Bitmap pin;
		// DEVICE_LOC and TEMPORARY get their own icons; every other style uses the saved-location
		// pin.
		switch(p.style) {		
		case DEVICE_LOC:
			pin = MediaManager.getInstance().getBitmap(getActivity(), R.drawable.device_location_pin, pin_height);
			break;
		case TEMPORARY:
			pin = MediaManager.getInstance().getBitmap(getActivity(), R.drawable.temporary_location_pin, pin_height);
			break;
		default:
			pin = MediaManager.getInstance().getBitmap(getActivity(), R.drawable.saved_location_pin, pin_height);
			break;		
		}		
		return pinsLayer.addMarker(p.loc, pin);
	}

	private final SparseArray<PlacePin> pinsById = new SparseArray<PlacePin>();
	
	@Override
	protected PlacePin createPlacePin(
			int member_id,
			String membername,
			PinStyle style,
			LatLng loc) {
		PlacePin p = this.new PlacePin();
		p.id = member_id;
		// put replaces any earlier pin stored under the same member_id.
		pinsById.put(member_id, p);
		p.name = membername;
		p.style = style;
		p.loc = loc;
		return p;
	}
	
	/** Called from options menu */
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
    	switch (item.getItemId()) {
		case R.id.map_overlays:
			// The menu item and the menu button pass different arguments to showMapLayersActivity;
			// afterwards the item still goes to super, which decides the return value.
			showMapLayersActivity(2);
			break;
    	}
		return super.onOptionsItemSelected(item);
    }
}
