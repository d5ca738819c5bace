/*
 * Configures a home-screen widget: the user picks a place through PlacesChooserActivity and a
 * color kept under "color_2" in the default shared preferences. The Create button saves both with
 * WeatherWidget.setLocationPrefs and returns RESULT_OK with the widget id. For the device
 * location, the last known position is reverse geocoded, and setReverseGeocodeAddress does the
 * saving and finishing. The widget id is read from the launching intent when the location button
 * is pressed, which always happens before a location can be chosen.
 */
package com.bradanor.mobilemet;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bradanor.mobilemet.PlacesChooserActivity.PlacesChooserResult;

public class WidgetConfigActivity extends Activity implements WeatherWidgetReverseGeocoderListener {
    /**
     * Color used when "color_2" has never been stored.
     */
    public static int INITIAL_COLOR = 0xff2e7c26;
    private TextView locationText;
    View colorPreview;
    /**
     * Stays 0 until the location button is pressed, and falls back to INVALID_APPWIDGET_ID if the
     * intent has no id extra.
     */
    int widgetId;

    PlacesChooserResult chosenLocation = null;

    /**
     * A device-location choice shows fixed text; the actual position is looked up only when the
     * widget is created.
     */
    public void setChosenLocation(PlacesChooserResult result) {
        chosenLocation = result;

        if (chosenLocation.isDeviceLocation()) {
            this.locationText.setText("Current Location");
        } else {
            this.locationText.setText(this.chosenLocation.name);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first, so leaving the screen any way other than a successful create reports a
        // cancel.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.widget_config);

        colorPreview = findViewById(R.id.color_preview);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The preview starts from the stored color, so reopening the screen shows the last pick.
        int toolbarColor = prefs.getInt("color_2", INITIAL_COLOR);
        colorPreview.setBackgroundColor(toolbarColor);

        Button locationButton = (Button) findViewById(R.id.location_button);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    widgetId = extras.getInt(
                            AppWidgetManager.EXTRA_APPWIDGET_ID,
                            AppWidgetManager.INVALID_APPWIDGET_ID);
                }

                Intent intent = new Intent(WidgetConfigActivity.this, PlacesChooserActivity.class);
                intent.putExtra("selectInApp", false);
                // 101 is the request code that onActivityResult checks for.
                startActivityForResult(intent, 101);
            }
        });

        Button colorButton = (Button) findViewById(R.id.color_button);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WidgetConfigActivity.this);
                int toolbarColor = prefs.getInt("color_2", INITIAL_COLOR);

                // The dialog opens on the stored color, not on the preview's current color.
                final ColorPickerDialog dialog = new ColorPickerDialog(WidgetConfigActivity.this, toolbarColor);
                // With the alpha slider shown, the stored int can carry transparency as well.
                dialog.setAlphaSliderVisible(true);
                dialog.setTitle("Pick a Color!");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                        int c = dialog.getColor();
                        colorPreview.setBackgroundColor(c);

                        SharedPreferences.Editor editor = prefs.edit();
                        // One preference key holds the color for every widget; it is copied into
                        // each widget's settings only when that widget is created.
                        editor.putInt("color_2", c);
                        editor.commit();
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                    // Cancel keeps both the stored color and the preview as they were.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                    }
                });
                dialog.show();
            }
        });

        locationText = (TextView) findViewById(R.id.location_results);

        Button createWidgetButton = (Button) findViewById(R.id.create_widget);
        createWidgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (chosenLocation == null) {
                    Toast.makeText(getApplicationContext(), "Please select a location for the Widget.", Toast.LENGTH_LONG).show();
                } else {

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WidgetConfigActivity.this);
                    int toolbarColor = prefs.getInt("color_2", INITIAL_COLOR);
                    // The device position is taken now, not when the place was chosen.
                    if (chosenLocation.isDeviceLocation()) {
                        Location myLocation = getCurrentLocation(WidgetConfigActivity.this);
                        if (myLocation != null) {
                            // The activity is not finished here; setReverseGeocodeAddress saves
                            // the settings and finishes.
                            WeatherWidgetReverseGeocoderManager.getAddressFromLocation(myLocation, WidgetConfigActivity.this, WidgetConfigActivity.this);
                        } else {
                            Toast.makeText(getApplicationContext(), "Current Location Not Found!!!", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        WeatherWidget.setLocationPrefs(WidgetConfigActivity.this, widgetId, chosenLocation.placeID, chosenLocation.lat, chosenLocation.lon, chosenLocation.name, toolbarColor);

                        Intent resultValue = new Intent();
                        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        setResult(RESULT_OK, resultValue);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Returns the last GPS fix, or the last network fix if there is none, or null if both are
     * missing; it never asks for a new fix.
     */
    public static Location getCurrentLocation(Context aContext) {
        LocationManager locationManager = (LocationManager) aContext.getSystemService(Context.LOCATION_SERVICE);

        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        return location;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result carrying a PlacesChooserResult under "selectedLocation" changes the
        // choice; anything else keeps the previous one.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Parcelable result = data.getParcelableExtra("selectedLocation");
                    if (result != null && result instanceof PlacesChooserResult) {
                        setChosenLocation((PlacesChooserResult) result);
                    }
                }
            }
        }
    }

    @Override
    public void setReverseGeocodeAddress(Address address, Location location, Context context) {

        // A missing address still lets the widget be created, under the name "Current Location".
        String locationName = address != null ? address.getLocality() : "Current Location";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WidgetConfigActivity.this);
        int toolbarColor = prefs.getInt("color_2", INITIAL_COLOR);
        // Passes -1 where a place ID would go, together with the raw coordinates.
        WeatherWidget.setLocationPrefs(WidgetConfigActivity.this, widgetId, -1, location.getLatitude(), location.getLongitude(), locationName, toolbarColor);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

}
