/*
 * Looks up place matches for FindPlaceActivity in the background and fills the activity's result
 * list. geocode uses the city endpoint with the "name" key for LookupMode.CITY, and the address
 * endpoint with the "location" key for any other mode. It returns the whole data array, or null on
 * failure. onPostExecute drops the result if the activity was disposed, or if a city lookup
 * finished after auto lookup was turned off. Otherwise it clears the in-progress state, rebuilds
 * the adapter from the usable entries, and starts any city query left waiting in lastQuery.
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

/**
 * Task used to geocode a place search string for {@link FindPlaceActivity}.
 */
final class FindPlaceGeocodeTask extends AsyncTask<Void, Void, Entry[]> {

	/** Find place activity */
	final FindPlaceActivity activity;

	/** Location type mode */
	private final int mode;

	/** Query string */
	private final String query;

	/**
	 * Constructs a new geocode task.
	 * @param activity Find place activity
	 * @param mode Location type mode
	 * @param query Query string
	 */
	public FindPlaceGeocodeTask(FindPlaceActivity activity, int mode, String query) {
		
		super();
		
		this.activity = activity;
		this.mode = mode;
		this.query = query;

	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Entry[] doInBackground(Void... params) {

		return geocode();

	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Entry[] resultEntries) {

		// Check for abort or shutdown
		if (activity.disposed || (this.mode == LookupMode.CITY && !activity.autoLookupEnabled)) {
			// Returning here leaves lookupInProgress, the progress bar and the current results
			// untouched.
			return;
		}

		activity.lookupInProgress = false;
		activity.progressBar.setVisibility(View.GONE);

		activity.resultsAdapter.clear();

		if (resultEntries != null) {
			for (Entry entry : resultEntries) {
				// Entries without a city, a state or a two-element coordinate pair are skipped; a
				// null or empty array leaves the list empty after the clear above.
				if (entry.city != null && entry.state != null && entry.coordinates != null && entry.coordinates.length == 2) {
					String caption = FindPlaceActivity.formatAddress(entry);
					// Coordinates are [longitude, latitude], so index 1 is passed as the latitude
					// and index 0 as the longitude.
					activity.resultsAdapter.add(new FindPlaceResult(caption, entry.coordinates[1], entry.coordinates[0], entry.country));
				}
			}
		}
		
		if (activity.autoLookupEnabled && activity.lastQuery != null) {
			// lastQuery is set to null once startLookup has been called, so a later completion
			// does not start the same waiting query again.
			activity.startLookup(LookupMode.CITY, activity.lastQuery);
			activity.lastQuery = null;
		}

	}

	/**
	 * Performs the geocode operation.
	 * @return Geocoded entries
	 */
	private Entry[] geocode() {

		if (this.query.length() > 0) {

			String url;
			String queryKey;

			if (mode == LookupMode.CITY) {
				url = "reports/geocode/city.json";
				queryKey = "name";
			} else {
				url = "reports/geocode/address.json";
				queryKey = "location";
			}

			List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
			queryParams.add(new BasicNameValuePair(queryKey, this.query));
			String queryString = URLEncodedUtils.format(queryParams, "UTF-8");

			try {
				
				GeocodeLookupResult result = this.activity.webConnector.fetchJson(url, queryString, GeocodeLookupResult.class);

				// An empty data array is returned as is and shows as an empty list; only a missing
				// result, geocode or data is logged as a failure.
				if (result == null || result.geocode == null || result.geocode.data == null) {
					Log.e("MetApp:FindPlace", String.format("Geocode failed: %1$s", this.query));
				} else {
					return result.geocode.data;
				}

			} catch (RequestFailedException e) {
				if (e.invalidAccessKey()) {
					this.activity.application.resetAccessKey(e.getAccessKey());
				}
			} catch (IOException e) {
				Log.e("MetApp:FindPlace", String.format("Geocode error: %1$s", e.getMessage()));
			} catch (JsonParseException e) {
				Log.e("MetApp:FindPlace", String.format("Malformed geocode response: %1$s", e.getMessage()));
			}

		}

		return null;

	}

}
