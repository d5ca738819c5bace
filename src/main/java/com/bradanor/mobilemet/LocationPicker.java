/*
 * Lets the user pick a point on a Google map and returns it to the caller as integer microdegrees.
 * The starting point comes from the intent's "lat" and "lon" extras. Tapping the map, or calling
 * setSelectedPoint, moves the single green marker and updates latE6 and lonE6, while a text query
 * starts an AddressGeocodeTask that is given this activity. Save or back returns those values with
 * RESULT_OK, while cancel, or a point still at 0,0, returns RESULT_CANCELED. The MapView needs the
 * activity's lifecycle calls forwarded to it, and every forward checks for null because the view
 * is only set up when the maps library initializes.
 */
package com.bradanor.mobilemet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.bradanor.webapi.BaronWebConnector;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanvira.wx.R;

/**
 * Activity for choosing a location on a map.
 * The selected location is marked on the map and can be changed by tapping the map or by searching for an address.
 */
public class LocationPicker extends Activity {
    /**
     * Id of the dialog shown when the map can't be created; onCreateDialog builds the message for
     * it.
     */
    private static int errorDialogId = 1;

    GoogleMap map;

    BaronWebConnector webConnector;
    ProgressBar progressBar;
    EditText searchField;

    /**
     * Stays null when MapsInitializer fails, which is why each lifecycle forward checks it.
     */
    private MapView mapView = null;

    /**
     * Coordinates of the selected point, in microdegrees.
     */
    int latE6 = 0, lonE6 = 0;
    SybeMexApplication app = null;

    /**
     * True while a geocode task is running; the search button starts no new task while it is set.
     */
    boolean searching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (SybeMexApplication) this.getApplication();
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.location_picker);

        Intent intent = this.getIntent();
        if (intent != null) {
            // Missing extras default to 0, which is read as no starting point; for example, a
            // "lat" extra of 47606200 means 47.6062 degrees.
            latE6 = intent.getIntExtra("lat", 0);
            lonE6 = intent.getIntExtra("lon", 0);
        } else {
            latE6 = 0;
            lonE6 = 0;
        }

        this.webConnector = app.getBaronWebConnector();

        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        this.searchField = (EditText) this.findViewById(R.id.searchField);

        Button button = (Button) this.findViewById(R.id.pickerSaveButton);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                confirmSelection();
            }
        });
        button = (Button) findViewById(R.id.pickerCancelButton);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cancelSelection();
            }
        });

        button = (Button) this.findViewById(R.id.searchButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String query = searchField.getText().toString();
                // An empty query does nothing, not even hiding the keyboard.
                if (query.length() > 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                    // This exact query, in any letter case, jumps to a fixed point without
                    // starting a geocode task.
                    if (query.equalsIgnoreCase("xenu") && !searching) {
                        setSelectedPoint(42, -134);
                    } else if (query.length() > 0 && !searching) {
                        searching = true;
                        progressBar.setVisibility(View.VISIBLE);
                        AddressGeocodeTask task = new AddressGeocodeTask(LocationPicker.this, query);
                        task.execute();
                    }
                }
            }
        });

        // A non-zero result means the maps library can't be used, so only the error dialog is
        // shown and mapView stays null.
        if (MapsInitializer.initialize(this) != 0) {
            showDialog(errorDialogId);
        }
        else {
            mapView = (MapView)findViewById(R.id.pickerMapView);
            mapView.onCreate(savedInstanceState);

            map = mapView.getMap();
            // getMap can return null; the error dialog is shown in that case, but mapView is set
            // and still receives lifecycle calls.
            if (map == null) {
                showDialog(errorDialogId);
            } else {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL); // also available: HYBRID, SATELLITE, TERRAIN

                // setup a map click listener so if the user clicks somewhere, the marker moves to that position.
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // The cast truncates toward zero, so 12.3456789 becomes 12345678; the full
                        // latitude and longitude ranges fit in an int.
                        latE6 = (int)(latLng.latitude * 1e6);
                        lonE6 = (int)(latLng.longitude * 1e6);
                        // Removing the old marker keeps exactly one marker on the map.
                        if (marker != null) {
                            marker.remove();
                        }

                        marker = map.addMarker(
                                new MarkerOptions()
                                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                                        .position(latLng)
                        );
                    }
                });


                // with no point passed in (0,0), show the United States without a marker;
                // otherwise mark the passed point and zoom in on it.
                if (latE6 == 0 && lonE6 == 0) {
                    // No marker is placed here, and confirming straight away cancels because the
                    // point is still 0,0.
                    LatLng mapPos = new LatLng(40.0, -95.0);
                    CameraPosition newPos = CameraPosition.fromLatLngZoom(mapPos, 3.0f);
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(newPos));
                } else {
                    // Converts back to degrees, so 38900000 becomes 38.9.
                    double latd = latE6 * 1e-6;
                    double lond = lonE6 * 1e-6;
                    LatLng locPos = new LatLng(latd, lond);
                    marker = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)).position(locPos));
                    CameraPosition newPos = CameraPosition.fromLatLngZoom(locPos, 15.0f);
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(newPos));
                }
            }
        }
    }

    /**
     * The one marker on the map, or null before any point is chosen; the map click listener and
     * setSelectedPoint share it.
     */
    Marker marker = null;

    @Override
    public void onBackPressed() {
        // Back confirms rather than cancels, so a point that was chosen is returned.
        confirmSelection();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    final void confirmSelection() {
        // A point of exactly 0,0 counts as no selection, so it is never returned as a result.
        if (latE6 == 0 && lonE6 == 0) {
            cancelSelection();
        } else {
            Intent intent = new Intent();
            intent.putExtra("lat", latE6);
            intent.putExtra("lon", lonE6);
            this.setResult(RESULT_OK, intent);
            finish();
        }
    }
    final void cancelSelection() {
        Intent intent = new Intent();
        this.setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Stores the point even when there is no map, so confirmSelection can still return it; with a
     * map, it also moves the marker and the camera.
     */
    final void setSelectedPoint(double lat, double lon) {
        latE6 = (int) (lat * 1e6);
        lonE6 = (int) (lon * 1e6);
        if (map == null) {
            return;
        }
        LatLng latLng = new LatLng(lat, lon);
        if (marker != null) {
            marker.remove();
        }

        marker = map.addMarker(
                new MarkerOptions()
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                        .position(latLng)
        );

        // Zoom 15 matches the zoom used for a point passed in through the intent.
        CameraPosition newPos = CameraPosition.fromLatLngZoom(latLng, 15.0f);
        // animate the camera to the selected point.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(newPos));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each session started here is ended in onStop.
        FlurryAgent.onStartSession(this, this.getString(R.string.flurryApiKey));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        Util.logPageView(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any other id yields no dialog.
        if (id == errorDialogId) {
            return Util.createMessageDialog(this, R.string.googlePlayNotAvailable, R.string.googlePlayNotAvailableDetails);
        }
        return null;
    }

}
