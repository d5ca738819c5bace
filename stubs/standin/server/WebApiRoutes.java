// Local stand-in for the weather services: the endpoints that the web API client
// (com.bradanor.webapi) reaches on the keystore, main, alerts, mobile and UGC hosts.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WebApiRoutes {
	/** An app that may ask the keystore for keys, with its open secret. */
	static class App {
		String app_key, open_secret;
	}

	static class City extends Data.Point {
		String city, state, county, postal, country = "US", tz;
		int population;
	}

	/** A street: where house number 0 lies and how far each 100 numbers move along it. */
	static class Street extends Data.Point {
		String street, city, state, postal;
		double dlat, dlon;
	}

	/** An alert area; it runs from `since` hours before the current hour for `hours` hours. */
	static class Alert {
		String id, code, type, text, flag;
		int since, hours;
		double[][] polygon;

		Instant start() {
			return Instant.now().truncatedTo(ChronoUnit.HOURS).minus(since, ChronoUnit.HOURS);
		}
	}

	/** A tiled product: a new instance every `interval` minutes, valid `valid` hours ahead. */
	static class Product {
		String id, style, kind, units;
		int interval, valid;
	}

	static final class Account {
		final int saftnetId;
		final String noticeId = UUID.randomUUID().toString();
		final Map<String, Integer> flags = new LinkedHashMap<>();
		final Map<String, double[]> locations = new LinkedHashMap<>();
		String platform, deviceToken;
		int active = 1;
		Instant pinged;

		Account(int id) {
			saftnetId = id;
			for (String f : new String[] { "tw", "sia", "ssa", "ffw", "tsw", "dsa" })
				flags.put(f, 1);
		}

		synchronized Map<String, Object> info() {
			Map<String, Object> m = Data.obj("saftnetId", saftnetId, "noticeId", noticeId, "active", active);
			m.putAll(flags);
			return m;
		}
	}

	static final class Upload {
		final String type;
		final byte[] bytes;

		Upload(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	static final List<App> APPS = Data.list("apps.json", App[].class);
	static final List<City> CITIES = Data.list("cities.json", City[].class);
	static final List<Street> STREETS = Data.list("streets.json", Street[].class);
	static final List<Alert> ALERTS = Data.list("alerts.json", Alert[].class);
	static final List<Product> PRODUCTS = Data.list("products.json", Product[].class);

	static final Map<Integer, Account> accounts = new ConcurrentHashMap<>();
	static final Map<String, Upload> uploads = new ConcurrentHashMap<>();
	private static final AtomicInteger nextAccount = new AtomicInteger(1001);

	private WebApiRoutes() {
	}

	static void register() {
		Route.open("POST", "sharedkey", WebApiRoutes::sharedKey);
		Route.get("reports/metar/nearest.json", WebApiRoutes::nearestMetar);
		Route.get("reports/metar/radius.json", WebApiRoutes::radiusMetars);
		Route.get("reports/ndfd/hourly.json", WebApiRoutes::hourly);
		Route.get("reports/ndfd/basic.json", c -> basic(c, "ndfd_basic"));
		Route.get("reports/udfd/ndfd/basic.json", c -> basic(c, "udfd_basic"));
		Route.get("reports/zonefc/point.json", WebApiRoutes::zoneForecast);
		Route.get("reports/alert/all-poly/point.json", WebApiRoutes::alertsAt);
		Route.get("reports/utcoffset/datetime.json", WebApiRoutes::utcOffset);
		Route.get("reports/geocode/city.json", WebApiRoutes::cities);
		Route.get("reports/geocode/address.json", WebApiRoutes::address);
		Route.get("meta/tiles/product-instances/*/*", WebApiRoutes::instances);
		Route.get("point/*/*/*", WebApiRoutes::pointValue);
		Route.get("notices/*", WebApiRoutes::notices);
		Route.post("saftnet/accounts", WebApiRoutes::createAccount);
		Route.get("saftnet/accounts/*", c -> account(c).info());
		Route.put("saftnet/accounts/*", WebApiRoutes::updateFlags);
		Route.put("saftnet/accounts/*/status", WebApiRoutes::setStatus);
		Route.put("saftnet/accounts/*/ping", WebApiRoutes::ping);
		Route.get("saftnet/accounts/*/locations", WebApiRoutes::locations);
		Route.put("saftnet/accounts/*/locations/*", WebApiRoutes::putLocation);
		Route.delete("saftnet/accounts/*/locations/*", WebApiRoutes::deleteLocation);
		Route.post("ugc/upload/*", WebApiRoutes::upload);
	}

	// ---- keystore ----

	/** Issues a key and secret to an app whose open secret matches the one configured for it. */
	static Object sharedKey(Call c) {
		JsonElement secret = c.json().get("open_shared_key_secret");
		for (App app : APPS)
			if (app.app_key.equals(c.key) && secret != null && app.open_secret.equals(secret.getAsString())) {
				String[] issued = StandInServer.issueKey();
				return Data.obj("key", issued[0], "secret", issued[1], "enabled", true, "app_key", app.app_key,
						"parent_access_key", app.app_key, "context", "mobile", "created", Data.time(Instant.now()));
			}
		throw StandInServer.invalidKey();
	}

	// ---- observations and forecasts ----

	static Weather.Station station(Call c) {
		return Data.nearest(Weather.STATIONS, c.num("lat"), c.num("lon"));
	}

	/** The nearest station within within_radius km whose report is at most max_age minutes old. */
	static Object nearestMetar(Call c) {
		Instant now = Instant.now();
		double maxAge = c.num("max_age", 1e9);
		for (Weather.Station s : Data.near(Weather.STATIONS, c.num("lat"), c.num("lon"), c.num("within_radius", 100)))
			if (Weather.issued(s, now).isAfter(now.minusSeconds(Math.round(maxAge * 60))))
				return Data.obj("metars", Data.obj("data", Weather.metar(s, now)));
		throw new Route.Fail(404, 404001, "No report found");
	}

	/** Every station's latest report within radius km, nearest first. */
	static Object radiusMetars(Call c) {
		List<Object> data = new ArrayList<>();
		for (Weather.Station s : Data.near(Weather.STATIONS, c.num("lat"), c.num("lon"), c.num("radius", 50)))
			data.add(Weather.metar(s, Instant.now()));
		return Data.obj("metars", Data.obj("data", data));
	}

	/** Without utc, the forecasts ahead: HOURS_AHEAD hours from the current one, DAYS_AHEAD days from today. */
	static final int HOURS_AHEAD = 24, DAYS_AHEAD = 7;

	/** The hour that utc holds, or a list of the hours ahead. */
	static Object hourly(Call c) {
		Weather.Station s = station(c);
		Instant hour = c.time("utc");
		return Data.obj("ndfd_hourly", Data.obj("data",
				oneOrAhead(c, HOURS_AHEAD, h -> Weather.hourly(s, c.num("lat"), c.num("lon"), hour.plus(h, ChronoUnit.HOURS)))));
	}

	/** The day (UTC date) that utc holds, or a list of the days ahead. */
	static Object basic(Call c, String name) {
		Weather.Station s = station(c);
		LocalDate day = c.time("utc").atOffset(ZoneOffset.UTC).toLocalDate();
		return Data.obj(name, Data.obj("data", oneOrAhead(c, DAYS_AHEAD, d -> Weather.daily(s, c.num("lat"), c.num("lon"), day.plusDays(d)))));
	}

	/** With utc, the forecast at(0) for that time; without, the list at(0) .. at(ahead - 1). */
	private static Object oneOrAhead(Call c, int ahead, java.util.function.IntFunction<Object> at) {
		if (c.query.containsKey("utc"))
			return at.apply(0);
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < ahead; i++)
			list.add(at.apply(i));
		return list;
	}

	private static final String[] WINDS = { "North", "Northeast", "East", "Southeast", "South", "Southwest", "West", "Northwest" };

	/** The text forecast of the point's zone: DAYS_AHEAD days from today (UTC), a day and a night period each. */
	static Object zoneForecast(Call c) {
		Weather.Station s = station(c);
		LocalDate today = LocalDate.now(ZoneOffset.UTC);
		List<Object> days = new ArrayList<>();
		for (int d = 0; d < DAYS_AHEAD; d++) {
			LocalDate day = today.plusDays(d);
			Map<?, ?> f = Weather.daily(s, c.num("lat"), c.num("lon"), day);
			String name = d == 0 ? "Today" : day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
			days.add(Data.obj("date", day.toString(), "weather", new Object[] {
					Data.obj("period", name, "text", periodText((Map<?, ?>) f.get("daytime"), "High")),
					Data.obj("period", d == 0 ? "Tonight" : name + " Night", "text", periodText((Map<?, ?>) f.get("nighttime"), "Low")) }));
		}
		Instant expires = Instant.now().truncatedTo(ChronoUnit.HOURS).plus(1, ChronoUnit.HOURS);
		return Data.obj("zonefc", Data.obj("data", Data.obj("expires", Data.time(expires), "forecast", days)));
	}

	/** "Rain. High near 61. South wind around 10 mph. Chance of precipitation 60 percent." (F, mph) */
	static String periodText(Map<?, ?> part, String limit) {
		double temp = ((Number) ((Map<?, ?>) part.get("temperature")).get("value")).doubleValue() * 9 / 5 + 32;
		Map<?, ?> wind = (Map<?, ?>) part.get("wind");
		double pop = ((Number) ((Map<?, ?>) ((Map<?, ?>) part.get("precipitation")).get("probability")).get("value")).doubleValue();
		String text = String.format(Locale.US, "%s. %s near %d. %s wind around %d mph.", ((Map<?, ?>) part.get("weather_code")).get("text"),
				limit, Math.round(temp), WINDS[(int) Math.round(((Number) wind.get("dir")).doubleValue() / 45) % 8],
				Math.round(((Number) wind.get("speed")).doubleValue()));
		return pop >= 20 ? text + String.format(Locale.US, " Chance of precipitation %d percent.", Math.round(pop)) : text;
	}

	/** The alerts in force now whose areas hold the point. */
	static Object alertsAt(Call c) {
		List<Object> data = new ArrayList<>();
		for (Alert a : activeAt(c.num("lat"), c.num("lon")))
			data.add(Data.obj("code", a.code, "text", a.text, "type", a.type,
					"valid_end", Data.time(a.start().plus(a.hours, ChronoUnit.HOURS))));
		return Data.obj("alert", Data.obj("data", data));
	}

	static List<Alert> activeAt(double lat, double lon) {
		List<Alert> out = new ArrayList<>();
		for (Alert a : ALERTS)
			if (a.start().plus(a.hours, ChronoUnit.HOURS).isAfter(Instant.now()) && Data.inside(lat, lon, a.polygon))
				out.add(a);
		return out;
	}

	/** The time zone of the nearest city, with its offset at the time asked. */
	static Object utcOffset(Call c) {
		ZoneId zone = ZoneId.of(Data.nearest(CITIES, c.num("lat"), c.num("lon")).tz);
		Instant t = c.time("utc");
		int seconds = zone.getRules().getOffset(t).getTotalSeconds();
		String offset = String.format(Locale.US, "%s%02d%02d", seconds < 0 ? "-" : "+", Math.abs(seconds) / 3600, Math.abs(seconds) % 3600 / 60);
		return Data.obj("utc_offset", Data.obj("data", Data.obj("utc_offset", offset,
				"timezone", DateTimeFormatter.ofPattern("zzz", Locale.US).format(t.atZone(zone)),
				"zoneinfo_name", zone.getId(), "is_dst", zone.getRules().isDaylightSavings(t))));
	}

	// ---- geocoding ----

	static Map<String, Object> entry(City city, String street, double lat, double lon) {
		return Data.obj("coordinates", new double[] { lon, lat }, "country", city.country, "state", city.state,
				"city", city.city, "county", city.county, "street", street, "postal", city.postal);
	}

	/** Cities whose name starts with the text before a comma (and whose state starts with the
	 * text after it), or whose postal code is the text; the largest first, at most 10. */
	static Object cities(Call c) {
		String[] q = c.str("name", "").toLowerCase(Locale.US).split(",", 2);
		String name = q[0].trim(), state = q.length > 1 ? q[1].trim() : "";
		List<City> found = new ArrayList<>();
		for (City city : CITIES)
			if (!name.isEmpty() && (city.postal.equals(name) || city.city.toLowerCase(Locale.US).startsWith(name)
					&& city.state.toLowerCase(Locale.US).startsWith(state)))
				found.add(city);
		found.sort((a, b) -> b.population - a.population);
		List<Object> data = new ArrayList<>();
		for (City city : found.subList(0, Math.min(10, found.size())))
			data.add(entry(city, null, city.lat, city.lon));
		return Data.obj("geocode", Data.obj("data", data));
	}

	private static final Pattern HOUSE = Pattern.compile("^\\s*(\\d+)\\s+(.*)");

	/**
	 * "number street, city[, state]": the point along a known street of that city (by house
	 * number), else the city that the text names or whose postal code it holds.
	 */
	static Object address(Call c) {
		return Data.obj("geocode", Data.obj("data", addresses(c.str("location", ""))));
	}

	/** The places the address text names (see address), as geocode entries. */
	static List<Object> addresses(String address) {
		String text = address.toLowerCase(Locale.US);
		Matcher m = HOUSE.matcher(text);
		int number = m.matches() ? Integer.parseInt(m.group(1)) : 0;
		String rest = m.matches() ? m.group(2) : text;
		List<Object> data = new ArrayList<>();
		for (Street s : STREETS)
			if (rest.startsWith(s.street.toLowerCase(Locale.US)) && rest.contains(s.city.toLowerCase(Locale.US)))
				data.add(entry(cityOf(s), (number > 0 ? number + " " : "") + s.street,
						s.lat + s.dlat * number / 100, s.lon + s.dlon * number / 100));
		if (data.isEmpty())
			for (City city : CITIES)
				if (text.contains(city.postal) || text.contains(city.city.toLowerCase(Locale.US))
						&& text.contains(", " + city.state.toLowerCase(Locale.US)))
					data.add(entry(city, null, city.lat, city.lon));
		return data;
	}

	static City cityOf(Street s) {
		for (City city : CITIES)
			if (city.city.equals(s.city) && city.state.equals(s.state))
				return city;
		throw new IllegalStateException("No city for street " + s.street);
	}

	// ---- tiled products ----

	static Product product(String id, String style) {
		for (Product p : PRODUCTS)
			if (p.id.equals(id) && p.style.equals(style))
				return p;
		throw new Route.Fail(404, 404002, "Unknown product " + id + "/" + style);
	}

	/** The product's newest instances, newest first (page_size of them), each with its valid times. */
	static Object instances(Call c) {
		Product p = product(c.part(0), c.part(1));
		long step = p.interval * 60L;
		long newest = (Instant.now().getEpochSecond() - 300) / step * step;
		List<Object> out = new ArrayList<>();
		for (int i = 0; i < c.num("page_size", 10); i++) {
			Instant t = Instant.ofEpochSecond(newest - i * step);
			List<String> valid = new ArrayList<>();
			for (int h = 0; h <= p.valid; h++)
				valid.add(Data.time(t.plus(h, ChronoUnit.HOURS)));
			// An observed product (valid 0) has no valid times.
			out.add(Data.obj("time", Data.time(t), "valid_times", p.valid > 0 ? valid : null));
		}
		return out;
	}

	/**
	 * The product's value at a point for one of its instance times (the SDK adds ".json" to the
	 * time and may ask for a valid_time): a number with units, the weather's text ("weather"), or
	 * the wind's direction and speed ("wind_vector").
	 */
	static Object pointValue(Call c) {
		Product p = product(c.part(0), c.part(1));
		String time = c.part(2).replaceFirst("\\.json$", "");
		Instant t;
		try {
			t = Instant.parse(time);
		} catch (RuntimeException e) {
			throw new Route.Fail(400, 400001, "Bad instance time " + time);
		}
		if (t.getEpochSecond() % (p.interval * 60L) != 0 || t.isAfter(Instant.now()))
			throw new Route.Fail(404, 404003, "No instance at " + time);
		Weather.State w = Weather.at(station(c), c.query.containsKey("valid_time") ? c.time("valid_time") : t);
		if (p.kind.equals("weather"))
			return Data.obj("text", w.code.text);
		if (p.kind.equals("wind_vector"))
			return Data.obj("from_cardinal_direction", CARDINALS[(int) Math.round(w.dir / 22.5) % 16],
					"from_direction", (int) Math.round(w.dir), "magnitude", Data.round(w.wind), "magnitude_units", p.units);
		double v = p.kind.equals("dew_point") ? w.dew : p.kind.equals("wind") ? w.wind : w.temp;
		return Data.val(v, p.units);
	}

	static final String[] CARDINALS = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW" };

	// ---- SAF-T-Net accounts and notices ----

	static Account account(Call c) {
		Account a = null;
		try {
			a = accounts.get(Integer.parseInt(c.part(0)));
		} catch (NumberFormatException e) {
		}
		if (a == null)
			throw new Route.Fail(403, 400002, "Unknown account " + c.part(0));
		return a;
	}

	/** A new account for a device; its position becomes the "mobile" location. */
	static Object createAccount(Call c) {
		JsonObject b = c.json();
		Account a = new Account(nextAccount.getAndIncrement());
		a.platform = b.has("platform") ? b.get("platform").getAsString() : null;
		a.deviceToken = b.has("deviceToken") ? b.get("deviceToken").getAsString() : null;
		if (b.has("lat") && b.has("lon"))
			a.locations.put("mobile", new double[] { b.get("lat").getAsDouble(), b.get("lon").getAsDouble() });
		accounts.put(a.saftnetId, a);
		return a.info();
	}

	/** Sets the alert-type flags that the body names (tw, sia, ssa, ffw, tsw, dsa). */
	static Object updateFlags(Call c) {
		Account a = account(c);
		JsonObject b = c.json();
		synchronized (a) {
			for (String f : a.flags.keySet())
				if (b.has(f))
					a.flags.put(f, b.get(f).getAsInt());
		}
		return a.info();
	}

	static Object setStatus(Call c) {
		Account a = account(c);
		JsonObject b = c.json();
		if (!b.has("active"))
			throw new Route.Fail(400, 400001, "No active flag");
		synchronized (a) {
			a.active = b.get("active").getAsInt();
		}
		return a.info();
	}

	/** Records that the device is alive; an empty answer. */
	static Object ping(Call c) {
		account(c).pinged = Instant.now();
		return null;
	}

	static Object locations(Call c) {
		Account a = account(c);
		List<Object> out = new ArrayList<>();
		synchronized (a) {
			for (Map.Entry<String, double[]> e : a.locations.entrySet())
				out.add(Data.obj("location", e.getKey(), "lat", e.getValue()[0], "lon", e.getValue()[1]));
		}
		return out;
	}

	static Object putLocation(Call c) {
		Account a = account(c);
		JsonObject b = c.json();
		if (!b.has("lat") || !b.has("lon"))
			throw new Route.Fail(400, 400001, "lat and lon are needed");
		synchronized (a) {
			a.locations.put(c.part(1), new double[] { b.get("lat").getAsDouble(), b.get("lon").getAsDouble() });
		}
		return locations(c);
	}

	static Object deleteLocation(Call c) {
		Account a = account(c);
		synchronized (a) {
			if (a.locations.remove(c.part(1)) == null)
				throw new Route.Fail(404, 404004, "No location " + c.part(1));
		}
		return locations(c);
	}

	/**
	 * The notices of the account whose notice id is given: one per alert in force over one of its
	 * locations, for the alert types it has switched on, while the account is active.
	 */
	static Object notices(Call c) {
		Account a = null;
		for (Account x : accounts.values())
			if (x.noticeId.equals(c.part(0)))
				a = x;
		if (a == null)
			throw new Route.Fail(404, 404005, "Unknown notice id");
		List<Object> out = new ArrayList<>();
		synchronized (a) {
			for (Map.Entry<String, double[]> loc : a.locations.entrySet())
				for (Alert al : activeAt(loc.getValue()[0], loc.getValue()[1]))
					if (a.active == 1 && a.flags.getOrDefault(al.flag, 1) == 1) {
						String point = String.format(Locale.US, "%.4f,%.4f", loc.getValue()[0], loc.getValue()[1]);
						Map<String, Object> alert = Data.obj("code", al.code, "type", al.type,
								"issue_time", Data.time(al.start()), "expire_time", Data.time(al.start().plus(al.hours, ChronoUnit.HOURS)),
								"location", new Object[] { Data.obj("label", loc.getKey(), "point", point) },
								"template_values", Data.GSON.toJson(Data.obj("event", al.type, "location", loc.getKey())));
						out.add(Data.obj("id", al.id + ":" + a.saftnetId + ":" + loc.getKey(),
								"message", al.type + " for " + loc.getKey() + ": " + al.text, "alert", alert));
					}
		}
		return out;
	}

	// ---- photo upload ----

	/**
	 * A multipart/related upload: a JSON part (text, name, author, coordinates) and a file part
	 * whose Content-Length and Content-MD5 must match its bytes. Answers with the stored object.
	 */
	static Object upload(Call c) throws Exception {
		String type = c.header("Content-Type");
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (!bm.find())
			throw new Route.Fail(400, 400003, "Not a multipart body");
		String body = "\r\n" + new String(c.body, StandardCharsets.ISO_8859_1);
		String[] parts = body.split("\r\n--" + Pattern.quote(bm.group(1)));
		JsonObject info = null;
		Upload file = null;
		String md5 = null;
		for (int i = 1; i < parts.length; i++) {
			int split = parts[i].indexOf("\r\n\r\n");
			if (split < 0)
				continue;
			Map<String, String> headers = new LinkedHashMap<>();
			for (String line : parts[i].substring(0, split).trim().split("\r\n"))
				if (line.indexOf(':') > 0)
					headers.put(line.substring(0, line.indexOf(':')).trim().toLowerCase(Locale.US), line.substring(line.indexOf(':') + 1).trim());
			String content = parts[i].substring(split + 4);
			String ct = headers.getOrDefault("content-type", "");
			if (ct.startsWith("application/json"))
				info = Data.GSON.fromJson(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), JsonObject.class);
			else {
				file = new Upload(ct, content.getBytes(StandardCharsets.ISO_8859_1));
				md5 = headers.get("content-md5");
				if (headers.containsKey("content-length") && Long.parseLong(headers.get("content-length")) != file.bytes.length)
					throw new Route.Fail(400, 400004, "File part length does not match Content-Length");
			}
		}
		if (info == null || file == null)
			throw new Route.Fail(400, 400003, "A JSON part and a file part are needed");
		String sum = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(file.bytes));
		if (md5 == null || !md5.equals(sum))
			throw new Route.Fail(400, 400005, "Content-MD5 does not match the file");
		String id = UUID.randomUUID().toString();
		uploads.put(id, file);
		String name = info.has("name") ? info.get("name").getAsString() : id;
		return Data.obj("object", Data.obj("id", id, "name", name, "bucket", c.part(0), "type", file.type,
				"posted", Data.time(Instant.now()), "content", Data.obj("original", Data.obj("size", file.bytes.length,
						"url", "http://localhost:" + StandInServer.HTTP_PORT + "/standin/ugc/" + id))));
	}
}
