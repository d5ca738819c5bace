/*
 * Turns a device location into an address for a listener, first through the platform Geocoder and,
 * when that is absent or finds nothing, through an HTTP JSON reverse-geocoding service whose base
 * URL comes from a string resource. The platform path calls the listener synchronously on the
 * caller's thread; the HTTP path fetches on the app executor and calls the listener from
 * onPostExecute on the main thread. Either way the listener is called at most once, with null when
 * nothing was found.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherWidgetReverseGeocoderManager {
		
	/**
	 * Results reach the listener only through onPostExecute; the method itself returns null. A
	 * failed request or parse leaves addresses null, and a status other than OK gives an empty
	 * list; both hand the listener a null address.
	 */
	public static List<Address> getFromLocation(final Location currentLocation, int maxResults, final WeatherWidgetReverseGeocoderListener listener, final Context context) {
		final double lat = currentLocation.getLatitude();
		final double lng = currentLocation.getLongitude();
        Util.executeTask(
        		SybeMexApplication.getInstance().getExecutor(), 
        		new AsyncTask<Void, Void, List<Address>>() {
        			
        			private List<Address> addresses = null;

					@Override
					protected List<Address> doInBackground(Void... params) {
						List<Address> addresses = fetchAddresses();
						return addresses;
					}

					@Override
					protected void onPostExecute(List<Address> addresses) {
						Address address = addresses == null || addresses.size() == 0 ? null : addresses.get(0);
						listener.setReverseGeocodeAddress(address, currentLocation, context);
					}

					private List<Address> fetchAddresses() {
						// Formatted with Locale.ENGLISH so lat 45.5, lng -93.25 gives
						// latlng=45.500000,-93.250000; the language parameter takes the default
						// locale's country code.
						String address = context.getString(R.string.bsalerts_geocode_url) + "?latlng=%1$f,%2$f&sensor=true&language=" + Locale.getDefault().getCountry();
						address = String.format(Locale.ENGLISH, address, lat, lng);
						HttpGet httpGet = new HttpGet(address);
						HttpClient client = new DefaultHttpClient();
						HttpResponse response;
						StringBuilder stringBuilder = new StringBuilder();

						try {
							response = client.execute(httpGet);
							HttpEntity entity = response.getEntity();
							InputStream stream = entity.getContent();
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							int b;
							// Reads the body one byte at a time into a buffer and decodes it as
							// UTF-8 only after the whole response is in.
							while ((b = stream.read()) != -1) {
								bytes.write(b);
							}
							stringBuilder.append(bytes.toString("UTF-8"));

							JSONObject jsonObject = new JSONObject(stringBuilder.toString());
							this.addresses = new ArrayList<Address>();

							if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
								JSONArray results = jsonObject.getJSONArray("results");
								for (int i = 0; i < results.length(); i++) {
									JSONObject result = results.getJSONObject(i);
									String formattedAddress = result.getString("formatted_address");

									Address addr = new Address(Locale.ENGLISH);
									// Splits on commas and any whitespace around them; each piece
									// becomes an address line and the second piece the locality,
									// so 12 Main St, Springfield, IL gives locality Springfield.
									String[] addressParts = formattedAddress.split("\\s*,\\s*");
									List<String> addressPartList = Arrays.asList(addressParts);

									for (int j = 0; j < addressPartList.size(); j++) {
										addr.setAddressLine(j, addressPartList.get(j));
									}

									if (addressPartList.size() > 1) {
										addr.setLocality(addressPartList.get(1));
									}
									addresses.add(addr);
								}
							}

						} catch (ClientProtocolException e) {
						} catch (IOException e) {
						} catch (JSONException e) {
						}
						return this.addresses;
					}
				});
		return null;
	}
	
	public static void getAddressFromLocation(Location currentLocation, Context context, WeatherWidgetReverseGeocoderListener listener) {
		List<Address> addresses = null;
    	if (!Geocoder.isPresent()) {
			getFromLocation(currentLocation, 1, listener, context);
		} else {
			Geocoder geocoder = new Geocoder(context);
			try {
				// Blocks the calling thread; an IOException leaves addresses null and falls
				// through to the HTTP lookup.
				addresses = geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (addresses != null && addresses.size() != 0) {
				listener.setReverseGeocodeAddress(addresses.get(0), currentLocation, context);
			} else {
				//can't even name a city, use Google's reverse geocoding
				getFromLocation(currentLocation, 1, listener, context);
			}
		}
	}
}
