/*
 * Geocodes a free-text address for a LocationPicker in the background and moves the picker's
 * selected point to the first match. geocode sends the address as the "location" parameter to the
 * address endpoint through the picker's web connector. onPostExecute then runs on the UI thread:
 * it clears the picker's searching flag, hides its progress bar and applies the coordinates. Any
 * failure yields null and leaves the selected point unchanged.
 */
package com.bradanor.mobilemet;

import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronWebConnector;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.bradanor.webapi.BaronTextProducts.GeocodeLookupResult;
import com.bradanor.webapi.BaronTextProducts.GeocodeLookupResult.Entry;
import com.bradanor.webapi.BaronWebConnector.RequestFailedException;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

final class AddressGeocodeTask extends AsyncTask<Void, Void, Entry> {
	
	final LocationPicker picker;
	
	/** Address to geocode. */
	private final String address;

	/**
	 * Constructor.
	 */
	public AddressGeocodeTask(LocationPicker picker, String address) {

		super();

		this.picker = picker;
		this.address = address;

	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Entry doInBackground(Void... params) {
		return geocode();
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Entry entry) {
		
		// These resets run for both success and failure, so the progress state is cleared even
		// when entry is null.
		this.picker.searching = false;
		this.picker.progressBar.setVisibility(View.GONE);
		
		if (entry != null && entry.coordinates != null && entry.coordinates.length == 2) {
			// Coordinates arrive as [longitude, latitude], so index 1 is the latitude; for
			// example, [-97.5, 35.4] selects latitude 35.4 and longitude -97.5.
			double latitude = entry.coordinates[1];
			double longitude = entry.coordinates[0];
			this.picker.setSelectedPoint(latitude, longitude);
		}
		
	}

	/**
	 * Performs the geocode operation.
	 * @return First geocoded entry, or {@code null}
	 */
	private Entry geocode() {

		if (this.address.length() > 0) {

			String url = "reports/geocode/address.json";
			
			List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
			queryParams.add(new BasicNameValuePair("location", this.address));
			String queryString = URLEncodedUtils.format(queryParams, "UTF-8");

			try {

				GeocodeLookupResult result = this.picker.webConnector.fetchJson(url, queryString, GeocodeLookupResult.class);

				// An empty data array counts as a failure, like a null one, so data[0] below is
				// always in bounds.
				if (result == null || result.geocode == null || result.geocode.data == null || result.geocode.data.length <= 0) {
					Log.e("MetApp:AlertLoc", String.format("Geocode failed: %1$s", this.address));
				} else {
					return result.geocode.data[0];
				}

			} catch (RequestFailedException e) {
				if (e.invalidAccessKey()) {
					// For an invalid access key, the key carried by the exception is handed to the
					// app to reset; other request failures end with a null result and no log
					// entry.
					this.picker.app.resetAccessKey(e.getAccessKey());
				}
			} catch (IOException e) {
				Log.e("MetApp:AlertLoc", String.format("Geocode error: %1$s", e.getMessage()));
			} catch (JsonParseException e) {
				Log.e("MetApp:AlertLoc", String.format("Malformed geocode response: %1$s", e.getMessage()));
			}

		}

		return null;

	}

}
