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
 * The device's geocoder (a stand-in for the platform's geocoding service, which Robolectric lacks):
 * it looks the address up in the stand-in server's geocoder (v1/google/maps/api/geocode/json?address=, as the bsalerts_geocode_url setting).
 */
@Implements(Geocoder.class)
public class GeocoderShadow {

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		List<Address> found = new ArrayList<Address>();
		try (InputStream in = new URL("http://localhost:" + StandInServer.HTTP_PORT + "/v1/google/maps/api/geocode/json?address="
				+ URLEncoder.encode(locationName, "UTF-8")).openStream()) {
			JSONArray results = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("results");
			for (int i = 0; i < results.length() && i < maxResults; i++) {
				JSONObject result = results.getJSONObject(i);
				JSONObject at = result.getJSONObject("geometry").getJSONObject("location");
				JSONArray components = result.getJSONArray("address_components");
				Address address = new Address(Locale.US);
				address.setAddressLine(0, result.getString("formatted_address"));
				address.setLatitude(at.getDouble("lat"));
				address.setLongitude(at.getDouble("lng"));
				address.setLocality(components.getJSONObject(0).getString("long_name"));
				address.setAdminArea(components.getJSONObject(1).getString("long_name"));
				address.setPostalCode(components.getJSONObject(2).getString("long_name"));
				found.add(address);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return found;
	}
}
