package standin;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.server.StandInServer;

/**
 * The device's geocoder (Android asks a geocoding service of the device's maker): a place's
 * address comes from the stand-in server's reverse geocoder, the nearest city with its state and
 * postal code. It takes the place of Robolectric's Geocoder shadow.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		String json;
		try (InputStream in = new URL(String.format(Locale.US, "http://localhost:%d/v1/google/maps/api/geocode/json?latlng=%f,%f",
				StandInServer.HTTP_PORT, latitude, longitude)).openStream()) {
			json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		List<Address> addresses = new ArrayList<Address>();
		try {
			JSONArray results = new JSONObject(json).getJSONArray("results");
			for (int i = 0; i < results.length() && i < maxResults; i++) {
				Address address = new Address(Locale.getDefault());
				address.setLatitude(latitude);
				address.setLongitude(longitude);
				JSONArray parts = results.getJSONObject(i).getJSONArray("address_components");
				for (int j = 0; j < parts.length(); j++) {
					String type = parts.getJSONObject(j).getJSONArray("types").getString(0);
					String name = parts.getJSONObject(j).getString("long_name");
					if (type.equals("locality"))
						address.setLocality(name);
					else if (type.equals("administrative_area_level_1"))
						address.setAdminArea(name);
					else if (type.equals("postal_code"))
						address.setPostalCode(name);
				}
				addresses.add(address);
			}
		} catch (JSONException e) {
			throw new IOException("Bad geocoder answer: " + e.getMessage());
		}
		return addresses;
	}
}
