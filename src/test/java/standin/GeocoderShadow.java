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
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.server.StandInServer;

/**
 * The device's geocoder (Android asks a geocoding service of the device's maker): it takes the
 * place of Robolectric's Geocoder shadow and asks the stand-in server's geocoder
 * (v1/google/maps/api/geocode/json, as the bsalerts_geocode_url setting): a place's address is the
 * nearest city with its state and postal code; a name gives the places it names.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {

	/**
	 * Always true, so code that checks for a geocoder before using one goes ahead in every test.
	 */
	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		// Locale.US keeps a dot as the decimal separator, and %f prints six decimals, so 40.7 and
		// -74 become latlng=40.700000,-74.000000, which is the form the else branch in ask parses
		// back.
		return ask(String.format(Locale.US, "latlng=%f,%f", latitude, longitude), maxResults);
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		return ask("address=" + URLEncoder.encode(locationName, "UTF-8"), maxResults);
	}

	private static List<Address> ask(String query, int maxResults) throws IOException {
		String json;
		try (InputStream in = new URL("http://localhost:" + StandInServer.HTTP_PORT + "/v1/google/maps/api/geocode/json?" + query).openStream()) {
			json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		List<Address> addresses = new ArrayList<Address>();
		try {
			JSONArray results = new JSONObject(json).getJSONArray("results");
			// A maxResults of 0 or less gives an empty list without reading any result.
			for (int i = 0; i < results.length() && i < maxResults; i++) {
				JSONObject result = results.getJSONObject(i);
				Address address = new Address(Locale.US);
				address.setAddressLine(0, result.getString("formatted_address"));
				JSONObject at = result.optJSONObject("geometry");
				if (at != null) {
					address.setLatitude(at.getJSONObject("location").getDouble("lat"));
					address.setLongitude(at.getJSONObject("location").getDouble("lng"));
				} else {
					// Without geometry, the coordinates are read back from the query, which holds
					// them only in the latlng form: latlng=40.700000,-74.000000 gives 40.7 and
					// -74.0.
					String[] latlng = query.substring("latlng=".length()).split(",");
					address.setLatitude(Double.parseDouble(latlng[0]));
					address.setLongitude(Double.parseDouble(latlng[1]));
				}
				JSONArray parts = result.getJSONArray("address_components");
				for (int j = 0; j < parts.length(); j++) {
					// Only a component's first type is looked at; a component whose first type is
					// none of the three leaves the Address fields unset.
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
			// JSON errors become IOException, the one failure the Geocoder methods declare.
			throw new IOException("Bad geocoder answer: " + e.getMessage());
		}
		return addresses;
	}
}
