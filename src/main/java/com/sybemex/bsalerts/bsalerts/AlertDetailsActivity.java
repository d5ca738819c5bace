/*
 * Shows one alert in detail, taken from the Serializable extra "alert". onCreate first marks the
 * alert read and hands it to AlertStorageManager. It then fills the location, details and content
 * views with FontColorManager's colors and fonts, sets the first location's image, and decides
 * whether the map button shows. The map button passes every location of the alert to the host's
 * handler as LatLng points, then closes this screen.
 */
package com.sybemex.bsalerts.bsalerts;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * One alert (the Serializable extra "alert"): its locations and image, what was issued when, and
 * its text; with showMapButtonInAlertDetails, a button that shows its locations on the host's map.
 * Opening it marks the alert read.
 */
public class AlertDetailsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_details);

        final Alert alert = (Alert) getIntent().getSerializableExtra("alert");
        FontColorManager fonts = FontColorManager.getInstance(this);

        // The read flag is set and the alert is then passed to AlertStorageManager, so the change
        // is kept beyond this screen.
        alert.setRead(true);
        AlertStorageManager.getInstance(this).updateAlertOrAdd(alert);

        TextView locationText = (TextView) findViewById(R.id.alert_location_text_view);
        locationText.setText(alert.getLocationNamesString());
        locationText.setTextColor(fonts.alertDetailsAlertLocationTextViewColor);
        locationText.setTypeface(fonts.alertDetailsAlertLocationTextViewFont);

        TextView detailsText = (TextView) findViewById(R.id.alert_details_text_view);
        // Html.fromHtml renders the markup that getMessageText returns. The content view below
        // shows the plain message instead.
        detailsText.setText(Html.fromHtml(alert.getMessageText(this, true)));
        detailsText.setTextColor(fonts.alertDetailsAlertDetailsTextViewColor);
        detailsText.setTypeface(fonts.alertDetailsAlertDetailsTextViewFont);

        TextView contentText = (TextView) findViewById(R.id.alert_content_text_view);
        contentText.setText(alert.getMessage());
        contentText.setTextColor(fonts.alertDetailsAlertContentTextViewColor);
        contentText.setTypeface(fonts.alertDetailsAlertContentTextViewFont);

        ((ImageView) findViewById(R.id.alert_image_view)).setImageBitmap(alert.getFirstLocationImage(this));

        Button mapButton = (Button) findViewById(R.id.alert_map_button);
        // The button needs both the flag and a handler. Without either, it is removed from the
        // layout with GONE rather than left inert.
        if (UniversalSettings.showMapButtonInAlertDetails && UniversalSettings.mapButtonHander != null) {
            mapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Locations are read when the button is tapped, not at creation. Each becomes
                    // one LatLng in the same order, so an alert with no locations passes an empty
                    // array.
                    List<StnLocation> locations = alert.getLocations(AlertDetailsActivity.this);
                    LatLng[] points = new LatLng[locations.size()];
                    for (int i = 0; i < points.length; i++) {
                        points[i] = new LatLng(locations.get(i).getLat(), locations.get(i).getLng());
                    }
                    UniversalSettings.mapButtonHander.showMapAtLatLon(points);
                    finish();
                }
            });
        } else {
            mapButton.setVisibility(View.GONE);
        }

        // A resource flag can pin the screen to portrait. Otherwise the orientation follows the
        // device.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
