package com.bradanor.mobilemet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.velocityweather.Map.WeatherMapView;

/**
 * Hosts a WeatherMapView and exposes it through getMapView.
 */
public class WeatherMapFragment extends Fragment {
	
	private WeatherMapView mapView;
	
	public WeatherMapView getMapView() {
		return mapView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_test_screen, container, false);
		mapView = (WeatherMapView)view.findViewById(R.id.map_view);
		// The map view is created from the saved state on every view creation. The lifecycle
		// methods below resume, pause and destroy it along with the fragment.
		mapView.onCreate(savedInstanceState);
		return view;		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}	

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (mapView != null)
			mapView.onDestroy();
		super.onDestroy();
	}
}
