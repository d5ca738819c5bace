/*
 * Shows the four location presets as AlertLocationToggle rows in a list backed by
 * AlertLocationAdapter, and reads and writes preset state through the shared AlertConfiguration.
 * pickLocation starts LocationPicker with request code preset index plus 100. onActivityResult
 * turns the returned micro-degree extras back into a LatLon and stores it with setLocationPrefs.
 * onResume reloads each row's enabled state from the configuration. The inflated root view is
 * cached and reused across onCreateView calls.
 */
package com.bradanor.mobilemet;

import com.bradanor.webapi.BaronTextProducts;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bradanor.webapi.BaronTextProducts.LatLon;

public class AlertLocationPrefsFragment extends Fragment {
	SybeMexApplication app;
	AlertConfiguration alertConfig;
	private View rootView;
	private ListView locationList;
	
	public AlertLocationPrefsFragment() {
		rootView = null;
	}
	
	AlertLocationAdapter adapter;
	
	/**
	 * The preset index comes first, followed by the icons shown while it is monitored and while
	 * it is not.
	 */
	AlertLocationToggle homeRow = new AlertLocationToggle(
			AlertConfiguration.HOME,
			R.drawable.alert_location_home_on, R.drawable.alert_location_home_off);
	
	AlertLocationToggle schoolRow = new AlertLocationToggle(
			AlertConfiguration.SCHOOL,
			R.drawable.alert_location_school_on, R.drawable.alert_location_school_off);
	
	AlertLocationToggle workRow = new AlertLocationToggle(
			AlertConfiguration.WORK,
			R.drawable.alert_location_work_on, R.drawable.alert_location_work_off);
	
	AlertLocationToggle mobileRow = new AlertLocationToggle(
			AlertConfiguration.MOBILE,
			R.drawable.alert_location_mobile_on, R.drawable.alert_location_mobile_off);
	
	/**
	 * Listed in preset-index order; the adapter is built from this array.
	 */
	AlertLocationToggle [] rows = new AlertLocationToggle [] {
			this.homeRow,
			this.schoolRow,
			this.workRow,
			this.mobileRow,
	};
	
	/**
	 * Upper-cases the first character, so "home" becomes "Home"; s must be non-empty or substring
	 * throws.
	 */
	static String capitalize(String s) {
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}
	
	/**
	 * Opens the location picker for a preset, starting at its current location if it has one.
	 */
	void pickLocation(int which) {
		Intent intent = new Intent(getActivity(), LocationPicker.class);
		LatLon location = this.alertConfig.getLocation(which);
		if (location != null) {
			// Coordinates travel as integer micro-degrees, so 35.123456 becomes 35123456; the int
			// cast truncates toward zero.
			intent.putExtra("lat", (int) (location.lat * 1E06));
			intent.putExtra("lon", (int) (location.lon * 1E06));
		}
		// Codes 100 to 103; onActivityResult handles only 100, 101 and 102.
		startActivityForResult(intent, which + 100);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.app = SybeMexApplication.getInstance();
	    this.alertConfig = app.getAlertConfiguration();
	}

	@Override
	public View onCreateView(
		LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState)
	{
		// Reuses the cached view so row state and the adapter survive tab switches.
		if (this.rootView != null) return this.rootView;
		this.rootView = inflater.inflate(R.layout.fragment_alertloc, container, false);
		this.locationList = (ListView) this.rootView.findViewById(R.id.alert_location_list);
	
		TextView statementView = (TextView) this.rootView.findViewById(R.id.localwxcustlink);
		statementView.setText(getActivity().getResources().getString(R.string.saved_locations_statement));
		TextView statement2View = (TextView) this.rootView.findViewById(R.id.localwxuss);
		statement2View.setText(getActivity().getResources().getString(R.string.saved_locations_statement2));

		
		this.adapter = new AlertLocationAdapter(this, this.rows);
		this.locationList.setAdapter(this.adapter);
		return this.rootView;
	}
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    // Detaches the cached view from its old container so the next onCreateView can return it
	    // again.
	    Util.yankFromParent(this.rootView);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    for (AlertLocationToggle t : this.rows) {
	    	// Reloads each row from the configuration, since the presets may have changed while
	    	// the fragment was paused.
	    	t.enabled = this.alertConfig.isLocationEnabled(t.locationIndex);
	    }
	    this.adapter.notifyDataSetChanged();
	    Util.logPageView(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (resultCode == Activity.RESULT_OK) {
	    	switch (requestCode) {
		    	case 100:
		    		saveLocationResult(AlertConfiguration.HOME, data);
		    		// The row shows as enabled at once; setLocationPrefs has already activated the
		    		// preset in the configuration.
		    		this.homeRow.enabled = true;
		    		break;
		    	case 101:
		    		saveLocationResult(AlertConfiguration.SCHOOL, data);
		    		this.schoolRow.enabled = true;
		    		break;
		    	case 102:
		    		saveLocationResult(AlertConfiguration.WORK, data);
		    		this.workRow.enabled = true;
		    		break;
	    	}
	    	this.adapter.notifyDataSetChanged();
	    }
	}

	private void saveLocationResult(int which, Intent data) {
		// Missing extras default to 0, and a 0,0 result is treated as no choice. Example: 40712800
		// becomes 40.7128.
		int latMicroDeg = data.getIntExtra("lat", 0);
		int lonMicroDeg = data.getIntExtra("lon", 0);
		double lat = latMicroDeg * 1E-6;
		double lon = lonMicroDeg * 1E-6;
		if (lat != 0 || lon != 0) {
			this.alertConfig.setLocationPrefs(which, true, new LatLon(lat, lon));
		}
	}
}
