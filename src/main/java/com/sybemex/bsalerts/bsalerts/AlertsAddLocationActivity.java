/*
 * Lets the user fill in the name, address and phone of a new or existing alert location, then
 * saves it through NotificationsManager. onCreate looks up the stored location by the uuid of the
 * extra and pre-fills the fields. The Done menu item runs save, which checks the input and
 * geocodes the address. It then calls initLocation for a new location or updateLocation for an
 * existing one. The saving flag blocks a second request while one is in flight and is cleared only
 * on failure, because success closes the screen.
 */
package com.sybemex.bsalerts.bsalerts;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

/**
 * Adds an alert location, or edits the one given as the extra "location": name, address (placed
 * on the map through the geocoder) and phone. Done saves it on the server; a new location ends
 * with RESULT_OK and ADDED_NEW_LOC.
 */
public class AlertsAddLocationActivity extends ActionBarActivity {
    private EditText nameField;
    private EditText addressField;
    private EditText phoneField;
    /**
     * Null while adding. When editing, it holds the stored instance, which the name check in save
     * compares by identity.
     */
    private StnLocation editedLocation;
    private boolean saving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_location);

        nameField = (EditText) findViewById(R.id.location_name_field);
        addressField = (EditText) findViewById(R.id.address_field);
        phoneField = (EditText) findViewById(R.id.phone_field);

        StnLocation extra = (StnLocation) getIntent().getSerializableExtra("location");
        if (extra != null) {
            // the stored location itself is edited, not the copy the intent carries
            editedLocation = NotificationsManager.getInstance(this).locationForUuid(extra.getUuid());
        }
        // An extra whose uuid is no longer stored leaves editedLocation null, so the screen falls
        // back to adding a new location.
        if (editedLocation != null) {
            nameField.setText(editedLocation.getName());
            addressField.setText(editedLocation.getAddressAndZip());
            phoneField.setText(editedLocation.getPhone());
        }

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_location_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        final NotificationsManager manager = NotificationsManager.getInstance(this);
        String name = nameField.getText().toString();
        // Geocoding runs before the checks and on the calling thread, so Done waits for the
        // geocoder even when the name is empty.
        Address address = geocode(addressField.getText().toString());

        // The checks run in this order, and only the first one that fails shows its toast: login,
        // name, address, then a name clash.
        if (!manager.isLoggedIn()) {
            Toast.makeText(this, "Please enable alerts", Toast.LENGTH_LONG).show();
        } else if (name.length() == 0) {
            Toast.makeText(this, "Please enter a location name", Toast.LENGTH_LONG).show();
        } else if (address == null) {
            Toast.makeText(this, "Please specify a location", Toast.LENGTH_LONG).show();
        } else if (manager.getLocationWithName(name) != null && manager.getLocationWithName(name) != editedLocation) {
            Toast.makeText(this, "Location name already exists", Toast.LENGTH_LONG).show();
        } else if (!saving) {
            saving = true;
            // Final so the success callback can report through ADDED_NEW_LOC whether a new
            // location was created.
            final boolean adding = editedLocation == null;
            StnLocation location = adding ? new StnLocation(name) : editedLocation;
            location.setName(name);
            // The address text is stored as typed, while the coordinates come from the geocoder's
            // first match.
            location.setAddressAndZip(addressField.getText().toString());
            location.setPhone(phoneField.getText().toString());
            location.setLat(address.getLatitude());
            location.setLng(address.getLongitude());

            CompletionHandler success = new CompletionHandler() {
                @Override
                public void handle() {
                    setResult(RESULT_OK, new Intent().putExtra("ADDED_NEW_LOC", adding));
                    finish();
                }
            };
            CompletionHandler failure = new CompletionHandler() {
                @Override
                public void handle() {
                    saving = false;
                    Toast.makeText(AlertsAddLocationActivity.this, "The location could not be saved", Toast.LENGTH_LONG).show();
                }
            };
            if (adding) {
                manager.initLocation(location, success, failure);
            } else {
                manager.updateLocation(location, success, failure);
            }
        }
    }

    private Address geocode(String addressText) {
        // An empty address returns null without calling the geocoder. An empty or null result
        // list, or an IOException, also yields null, which save reports as "Please specify a
        // location".
        if (addressText.length() == 0) {
            return null;
        }
        try {
            List<Address> found = new Geocoder(this).getFromLocationName(addressText, 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException e) {
            return null;
        }
    }
}
