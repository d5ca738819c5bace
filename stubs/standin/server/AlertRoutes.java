// Local stand-in for the weather services: the alert service that the alerts module
// (com.sybemex.bsalerts.bsalerts) reaches under /v2/{key}/subscriber (subscribers, their
// locations, alert-type subscriptions, notices and pings), and the reverse geocoder it asks for
// place names (maps/api/geocode/json). Subscribers are kept per access key; a rejected key
// answers {"error_code":800103}.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class AlertRoutes {
	/** An alert type a location can be subscribed to; xid is the alert code. */
	static class AlertType {
		String xid, id, description, long_description, category;
		boolean subscribed, mutable;
	}

	static final class Location extends Data.Point {
		final String id = UUID.randomUUID().toString();
		String label, type, value;
		boolean active = true;
		/** Alert type id → subscribed. */
		final Map<String, Boolean> subscriptions = new LinkedHashMap<>();

		Location() {
			for (AlertType t : TYPES)
				subscriptions.put(t.id, t.subscribed);
		}

		void set(JsonObject b) {
			if (b.has("label"))
				label = b.get("label").getAsString();
			if (b.has("active"))
				active = b.get("active").getAsBoolean();
			if (b.has("location_value")) {
				type = b.has("location_type") ? b.get("location_type").getAsString() : "geojson";
				value = b.get("location_value").getAsString();
				JsonArray point = JsonParser.parseString(value).getAsJsonObject().getAsJsonArray("coordinates");
				lon = point.get(0).getAsDouble();
				lat = point.get(1).getAsDouble();
			}
		}

		Map<String, Object> view() {
			return Data.obj("location_id", id, "label", label, "active", active, "location_type", type, "location_value", value);
		}
	}

	static final class Subscriber {
		final String id = UUID.randomUUID().toString();
		/** The access key the subscriber belongs to, and its secret (which proves it on a re-key). */
		String key, secret;
		String token, deliveryType, appKey, status = "inactive";
		Instant pinged;
		final Map<String, Location> locations = new LinkedHashMap<>();

		Map<String, Object> view() {
			List<Object> locs = new ArrayList<>();
			for (Location l : locations.values())
				locs.add(l.view());
			return Data.obj("subscriber", Data.obj("subscriber_id", id, "status", status, "delivery_token", token,
					"delivery_type", deliveryType, "application_appkey", appKey,
					"last_ping", pinged == null ? null : Data.time(pinged), "locations", locs));
		}
	}

	/** The key was not issued, was revoked, or did not sign the request. */
	private static final class Rejected extends RuntimeException {
	}

	static final List<AlertType> TYPES = Data.list("alert_types.json", AlertType[].class);
	static final Map<String, Subscriber> subscribers = new ConcurrentHashMap<>();
	private static final DateTimeFormatter ISSUE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);

	private AlertRoutes() {
	}

	static void register() {
		open("POST", "subscriber", AlertRoutes::register);
		open("GET", "subscriber/*", c -> subscriber(c).view());
		open("PUT", "subscriber/*", AlertRoutes::update);
		open("POST", "subscriber/*/ping", AlertRoutes::ping);
		open("POST", "subscriber/*/locations", AlertRoutes::addLocations);
		open("GET", "subscriber/*/locations", AlertRoutes::locations);
		open("PUT", "subscriber/*/locations/subscriptions", AlertRoutes::setSubscriptions);
		open("GET", "subscriber/*/locations/subscriptions/*", AlertRoutes::subscriptions);
		open("PUT", "subscriber/*/locations/*", AlertRoutes::updateLocation);
		open("DELETE", "subscriber/*/locations/*", AlertRoutes::deleteLocation);
		open("GET", "subscriber/*/notices", AlertRoutes::notices);
		// The geocoder route skips the signature check and needs no key. Google's Geocoding API
		// answers REQUEST_DENIED without a valid key.
		Route.open("GET", "maps/api/geocode/json", AlertRoutes::reverseGeocode);
	}

	/** The alert service signs as "GET\n{whole path}\n{query}&ts=" and answers a bad key with error_code. */
	private static void open(String method, String pattern, Route.Handler h) {
		Route.open(method, pattern, c -> {
			try {
				verify(c);
				return h.answer(c);
			} catch (Rejected e) {
				return Route.Reply.json(403, Data.obj("error_code", 800103, "message", "Invalid access key"));
			}
		});
	}

	private static void verify(Call c) {
		String secret = StandInServer.secretOf(c.key);
		String raw = c.exchange.getRequestURI().getRawQuery();
		int at = raw == null ? -1 : raw.lastIndexOf("sig=");
		if (secret == null || at < 0)
			throw new Rejected();
		String signed = at == 0 ? "" : raw.substring(0, at - 1);
		if (!Call.decode(raw.substring(at + 4)).equals(Call.hmac(secret, "GET\n" + c.exchange.getRequestURI().getRawPath() + "\n" + signed)))
			throw new Rejected();
	}

	/** The subscriber named by the first star; it must belong to the request's key. */
	private static Subscriber subscriber(Call c) {
		Subscriber s = subscribers.get(c.part(0));
		if (s == null)
			throw new Route.Fail(404, 404002, "Unknown subscriber " + c.part(0));
		if (!s.key.equals(c.key))
			throw new Route.Fail(403, 403002, "The subscriber belongs to another key");
		return s;
	}

	private static Location location(Subscriber s, String id) {
		Location l = s.locations.get(id);
		if (l == null)
			throw new Route.Fail(404, 404003, "Unknown location " + id);
		return l;
	}

	private static String str(JsonObject b, String name) {
		JsonElement e = b.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static Object register(Call c) {
		JsonObject b = c.json();
		Subscriber s = new Subscriber();
		s.key = c.key;
		s.secret = StandInServer.secretOf(c.key);
		s.token = str(b, "delivery_token");
		s.deliveryType = str(b, "delivery_type");
		s.appKey = str(b, "application_appkey");
		if (b.has("locations"))
			for (JsonElement e : b.getAsJsonArray("locations")) {
				Location l = new Location();
				l.set(e.getAsJsonObject());
				s.locations.put(l.id, l);
			}
		subscribers.put(s.id, s);
		return s.view();
	}

	/** Sets the status; or, with old_access_key (the old key's HMAC under its secret), moves the subscriber to the request's key. */
	static Object update(Call c) {
		JsonObject b = c.json();
		Subscriber s = subscribers.get(c.part(0));
		if (s == null)
			throw new Route.Fail(404, 404002, "Unknown subscriber " + c.part(0));
		synchronized (s) {
			if (b.has("old_access_key")) {
				if (!b.get("old_access_key").getAsString().equals(proof(s.secret, s.key)))
					throw new Route.Fail(403, 403003, "old_access_key does not prove the subscriber's key");
				s.key = c.key;
				s.secret = StandInServer.secretOf(c.key);
			} else if (!s.key.equals(c.key)) {
				throw new Route.Fail(403, 403002, "The subscriber belongs to another key");
			}
			if (b.has("status"))
				s.status = b.get("status").getAsString();
			return s.view();
		}
	}

	private static String proof(String secret, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getUrlEncoder().encodeToString(mac.doFinal(key.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The device's heartbeat: its push token and whether alerts are on. */
	static Object ping(Call c) {
		Subscriber s = subscriber(c);
		JsonObject b = c.json();
		synchronized (s) {
			if (str(b, "delivery_token") != null)
				s.token = str(b, "delivery_token");
			if (str(b, "status") != null)
				s.status = str(b, "status");
			s.pinged = Instant.now();
			return s.view();
		}
	}

	static Object addLocations(Call c) {
		Subscriber s = subscriber(c);
		List<Object> added = new ArrayList<>();
		synchronized (s) {
			for (JsonElement e : c.json().getAsJsonArray("locations")) {
				Location l = new Location();
				l.set(e.getAsJsonObject());
				s.locations.put(l.id, l);
				added.add(l.view());
			}
		}
		return Data.obj("locations", added);
	}

	static Object locations(Call c) {
		Subscriber s = subscriber(c);
		List<Object> out = new ArrayList<>();
		synchronized (s) {
			for (Location l : s.locations.values())
				out.add(l.view());
		}
		return Data.obj("locations", out);
	}

	static Object updateLocation(Call c) {
		Subscriber s = subscriber(c);
		synchronized (s) {
			Location l = location(s, c.part(1));
			l.set(c.json());
			return Data.obj("location", l.view());
		}
	}

	static Object deleteLocation(Call c) {
		Subscriber s = subscriber(c);
		synchronized (s) {
			location(s, c.part(1));
			s.locations.remove(c.part(1));
		}
		return Data.obj();
	}

	private static Map<String, Object> profile(Location l) {
		List<Object> subs = new ArrayList<>();
		for (AlertType t : TYPES)
			subs.add(Data.obj("alert_type_id", t.id, "alert_type_xid", t.xid, "description", t.description,
					"long_description", t.long_description, "category", t.category,
					"is_subscribed", l.subscriptions.get(t.id), "is_mutable", t.mutable));
		return Data.obj("location_id", l.id, "subscriptions", subs);
	}

	static Object subscriptions(Call c) {
		Subscriber s = subscriber(c);
		synchronized (s) {
			return Data.obj("subscription_profile", profile(location(s, c.part(1))));
		}
	}

	/** Sets the subscriptions of each location listed; alert types that may not change keep theirs. */
	static Object setSubscriptions(Call c) {
		Subscriber s = subscriber(c);
		List<Object> out = new ArrayList<>();
		synchronized (s) {
			for (JsonElement p : c.json().getAsJsonArray("subscription_profiles")) {
				JsonObject profile = p.getAsJsonObject();
				Location l = location(s, str(profile, "location_id"));
				for (JsonElement e : profile.getAsJsonArray("subscriptions")) {
					JsonObject sub = e.getAsJsonObject();
					for (AlertType t : TYPES)
						if (t.id.equals(str(sub, "alert_type_id")) && t.mutable)
							l.subscriptions.put(t.id, sub.get("is_subscribed").getAsBoolean());
				}
				out.add(profile(l));
			}
		}
		return Data.obj("subscription_profiles", out);
	}

	/**
	 * For an active subscriber, one notice for each alert in force whose area holds active
	 * locations subscribed to its type, naming those locations.
	 */
	static Object notices(Call c) {
		Subscriber s = subscriber(c);
		Instant now = Instant.now();
		List<Object> out = new ArrayList<>();
		synchronized (s) {
			if (s.status.equals("active"))
				for (WebApiRoutes.Alert a : WebApiRoutes.ALERTS) {
					if (a.start().isAfter(now) || !a.start().plus(a.hours, ChronoUnit.HOURS).isAfter(now))
						continue;
					List<String> names = new ArrayList<>();
					for (Location l : s.locations.values())
						if (l.active && Data.inside(l.lat, l.lon, a.polygon) && subscribed(l, a.flag))
							names.add(l.label);
					if (!names.isEmpty())
						out.add(Data.obj("id", s.id + ":" + a.id, "content", a.text, "alert", Data.obj("code", a.flag,
								"type", a.type, "issue_time", ISSUE_TIME.format(a.start()), "locations", names)));
				}
		}
		return Data.obj("notices", out);
	}

	/**
	 * Every subscriber as it is kept, each location with the alert codes it is subscribed to, and
	 * the phase-1 accounts (GET /standin/subscribers).
	 */
	static Object all() {
		List<Object> out = new ArrayList<>();
		for (Subscriber s : subscribers.values())
			synchronized (s) {
				List<Object> locs = new ArrayList<>();
				for (Location l : s.locations.values()) {
					List<String> codes = new ArrayList<>();
					for (AlertType t : TYPES)
						if (subscribed(l, t.xid))
							codes.add(t.xid);
					Map<String, Object> view = l.view();
					view.put("subscribed", codes);
					locs.add(view);
				}
				out.add(Data.obj("subscriber_id", s.id, "status", s.status, "delivery_token", s.token,
						"last_ping", s.pinged == null ? null : Data.time(s.pinged), "locations", locs));
			}
		List<Object> accounts = new ArrayList<>();
		for (WebApiRoutes.Account a : WebApiRoutes.accounts.values())
			synchronized (a) {
				accounts.add(Data.obj("saftnetId", a.saftnetId, "active", a.active, "pinged", a.pinged == null ? null : Data.time(a.pinged),
						"locations", new LinkedHashMap<>(a.locations)));
			}
		return Data.obj("subscribers", out, "accounts", accounts);
	}

	private static boolean subscribed(Location l, String xid) {
		for (AlertType t : TYPES)
			if (t.xid.equals(xid))
				return Boolean.TRUE.equals(l.subscriptions.get(t.id));
		return false;
	}

	/**
	 * latlng=lat,lon: the nearest known city within 50 km, as address components; as the service
	 * does, a more precise result comes first: the nearest known street of that city.
	 * address=text: the places it names.
	 */
	static Object reverseGeocode(Call c) {
		if (c.str("address", null) != null) {
			List<Object> results = new ArrayList<>();
			for (Object found : WebApiRoutes.addresses(c.str("address", null))) {
				@SuppressWarnings("unchecked")
				Map<String, Object> e = (Map<String, Object>) found;
				double[] at = (double[]) e.get("coordinates");
				// Google's geocoder ends formatted_address with the country and lists a country
				// component; these results give neither.
				results.add(Data.obj("formatted_address", (e.get("street") == null ? "" : e.get("street") + ", ") + e.get("city") + ", " + e.get("state") + " " + e.get("postal"),
						"geometry", Data.obj("location", Data.obj("lat", at[1], "lng", at[0])),
						"address_components", List.of(Data.obj("long_name", e.get("city"), "types", new String[] { "locality", "political" }),
								Data.obj("long_name", e.get("state"), "types", new String[] { "administrative_area_level_1", "political" }),
								Data.obj("long_name", e.get("postal"), "types", new String[] { "postal_code" }))));
			}
			return Data.obj("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results);
		}
		String[] latlng = c.str("latlng", "").split(",");
		double lat, lon;
		try {
			lat = Double.parseDouble(latlng[0]);
			lon = Double.parseDouble(latlng[1]);
		} catch (RuntimeException e) {
			return Data.obj("status", "INVALID_REQUEST", "results", new ArrayList<>());
		}
		List<WebApiRoutes.City> near = Data.near(WebApiRoutes.CITIES, lat, lon, 50);
		if (near.isEmpty())
			return Data.obj("status", "ZERO_RESULTS", "results", new ArrayList<>());
		WebApiRoutes.City city = near.get(0);
		// Unlike Google's reverse geocoding, no country component is listed. The locality result's
		// formatted_address below also leaves off the country, which Google adds.
		List<Object> components = new ArrayList<>();
		components.add(Data.obj("long_name", city.city, "short_name", city.city, "types", new String[] { "locality", "political" }));
		components.add(Data.obj("long_name", city.county + " County", "short_name", city.county + " County",
				"types", new String[] { "administrative_area_level_2", "political" }));
		components.add(Data.obj("long_name", city.state, "short_name", city.state, "types", new String[] { "administrative_area_level_1", "political" }));
		components.add(Data.obj("long_name", city.postal, "short_name", city.postal, "types", new String[] { "postal_code" }));
		List<Object> results = new ArrayList<>();
		for (WebApiRoutes.Street s : Data.near(WebApiRoutes.STREETS, lat, lon, 50))
			if (WebApiRoutes.cityOf(s) == city) {
				List<Object> route = new ArrayList<>(components);
				route.add(0, Data.obj("long_name", s.street, "short_name", s.street, "types", new String[] { "route" }));
				results.add(Data.obj("types", new String[] { "route" }, "formatted_address",
						s.street + ", " + city.city + ", " + city.state + " " + city.postal + ", USA", "address_components", route));
				break;
			}
		results.add(Data.obj("types", new String[] { "locality", "political" },
				"formatted_address", city.city + ", " + city.state + " " + city.postal, "address_components", components));
		return Data.obj("status", "OK", "results", results);
	}
}
