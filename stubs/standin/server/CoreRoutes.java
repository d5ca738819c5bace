// Local stand-in for the weather services: the endpoints that the weather SDK
// (com.bradanor.velocityweather.Core) reaches beyond the web API client's (WebApiRoutes), computed
// from the request and the data files: astronomy, CWOP and METAR stations, alert areas, cities.
package standin.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class CoreRoutes {
	/** Citizen weather (CWOP) stations, with the same baselines as the METAR stations. */
	static final List<Weather.Station> CWOP = Data.list("cwop.json", Weather.Station[].class);
	/** Below this altitude (degrees) the sun or moon has set: refraction and the disc's radius. */
	private static final double HORIZON = -0.833, CIVIL = -6;

	private CoreRoutes() {
	}

	static void register() {
		Route.get("reports/astronomy/moon/events.json", CoreRoutes::moonEvents);
		Route.get("reports/astronomy/moon/phase.json", CoreRoutes::moonPhase);
		Route.get("reports/astronomy/sun/events.json", CoreRoutes::sunEvents);
		Route.get("reports/astronomy/sun/position.json", CoreRoutes::sunPosition);
		Route.get("reports/cwop/nearest.json", c -> data("cwops", cwop(Data.nearest(CWOP, c.num("lat"), c.num("lon")))));
		Route.get("reports/cwop/radius.json", CoreRoutes::cwopRadius);
		Route.get("reports/cwop/station/*", c -> data("cwops", cwop(byId(CWOP, s -> s.id, c))));
		Route.get("reports/metar/station/*", c -> data("metars", Weather.metar(byId(Weather.STATIONS, s -> s.id, c), Instant.now())));
		Route.get("reports/alert/poly/region.json", CoreRoutes::alertAreas);
		Route.get("reports/city/shape", CoreRoutes::citiesIn);
	}

	static Map<String, Object> data(String product, Object data) {
		return Data.obj(product, Data.obj("data", data));
	}

	// ---- astronomy ----

	/** The date asked (yyyy-MM-dd or a date-time); without one the answer is 400. */
	static Instant date(Call c) {
		if (c.str("date", null) == null)
			throw new Route.Fail(400, 400001, "Missing parameter: date");
		return c.time("date");
	}

	/** The local mean solar day (by longitude) of the date asked, from its start. */
	static long dayStart(Call c) {
		LocalDate day = date(c).atOffset(ZoneOffset.UTC).toLocalDate();
		return day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() - Math.round(c.num("lon") / 15 * 3600000);
	}

	/** Moonrises, transits and moonsets during the local day, in time order. */
	static Object moonEvents(Call c) {
		double lat = c.num("lat"), lon = c.num("lon");
		long start = dayStart(c);
		List<long[]> events = new ArrayList<>(Astronomy.crossings(true, start, lat, lon, HORIZON));
		for (long[] transit : Astronomy.crossings(true, start, lat, lon, Double.NaN))
			events.add(new long[] { transit[0], 0 });
		events.sort(Comparator.comparingLong(e -> e[0]));
		List<Object> out = new ArrayList<>();
		for (long[] e : events)
			out.add(Data.obj("time", Data.time(Instant.ofEpochMilli(e[0])), "type", e[1] > 0 ? "rise" : e[1] < 0 ? "set" : "transit"));
		return data("astronomy", out);
	}

	/** The phase at noon UTC of the date: its name, the lit part of the disc, the last new moon. */
	static Object moonPhase(Call c) {
		Instant noon = date(c).truncatedTo(ChronoUnit.DAYS).plus(12, ChronoUnit.HOURS);
		double age = Astronomy.moonAge(noon.toEpochMilli());
		Instant newMoon = noon.minusMillis(Math.round(age * 86400000));
		return data("astronomy", Data.obj("phase", Astronomy.phaseName(age),
				"illuminated", Data.val((1 - Math.cos(2 * Math.PI * age / Astronomy.SYNODIC_MONTH)) * 50, "%"),
				"new_moon", Data.time(newMoon)));
	}

	/**
	 * The sun's day: regular (it rises and sets), polar_day (never sets), polar_twilight (never
	 * rises but brings civil twilight) or polar_night; with the times that occur.
	 */
	static Object sunEvents(Call c) {
		double lat = c.num("lat"), lon = c.num("lon");
		long start = dayStart(c);
		double low = 90, high = -90;
		for (long t = start; t <= start + 86400000L; t += 600000L) {
			double alt = Astronomy.altitude(false, t, lat, lon);
			low = Math.min(low, alt);
			high = Math.max(high, alt);
		}
		String type = low > HORIZON ? "polar_day" : high > HORIZON ? "regular" : high > CIVIL ? "polar_twilight" : "polar_night";
		Map<String, Object> out = Data.obj("type", type);
		for (long[] e : Astronomy.crossings(false, start, lat, lon, HORIZON))
			out.putIfAbsent(e[1] > 0 ? "rise" : "set", Data.time(Instant.ofEpochMilli(e[0])));
		for (long[] e : Astronomy.crossings(false, start, lat, lon, CIVIL))
			out.putIfAbsent(e[1] > 0 ? "dawn" : "dusk", Data.time(Instant.ofEpochMilli(e[0])));
		for (long[] e : Astronomy.crossings(false, start, lat, lon, Double.NaN))
			out.putIfAbsent("noon", Data.time(Instant.ofEpochMilli(e[0])));
		return data("astronomy", out);
	}

	/** Where the sun stands at the time asked (a plain date means its midnight UTC). */
	static Object sunPosition(Call c) {
		long t = date(c).toEpochMilli();
		double[] h = Astronomy.horizontal(Astronomy.sun(t), t, c.num("lat"), c.num("lon"));
		return data("astronomy", Data.obj("daylight", h[0] > HORIZON, "elevation", Data.val(h[0], "degrees"),
				"azimuth", Data.val(h[1], "degrees")));
	}

	// ---- observations ----

	/** A CWOP station's latest report: a METAR report without the METAR text. */
	static Map<String, Object> cwop(Weather.Station s) {
		Map<String, Object> report = Weather.metar(s, Instant.now());
		report.remove("raw_metar");
		return report;
	}

	/** Every CWOP station's latest report within radius km, nearest first. */
	static Object cwopRadius(Call c) {
		List<Object> out = new ArrayList<>();
		for (Weather.Station s : Data.near(CWOP, c.num("lat"), c.num("lon"), c.num("radius", 50)))
			out.add(cwop(s));
		return data("cwops", out);
	}

	/** The station or report whose id (read by idOf) the path's "ID.json" names, or 404. */
	static <T> T byId(List<T> items, Function<T, String> idOf, Call c) {
		String id = c.part(0).replaceFirst("\\.json$", "");
		for (T item : items)
			if (idOf.apply(item).equalsIgnoreCase(id))
				return item;
		throw new Route.Fail(404, 404001, "No station " + id);
	}

	// ---- alerts ----

	/** The areas of the alerts in force now that reach into the box w_lon, e_lon, n_lat, s_lat. */
	static Object alertAreas(Call c) {
		double west = c.num("w_lon"), east = c.num("e_lon"), north = c.num("n_lat"), south = c.num("s_lat");
		List<Object> out = new ArrayList<>();
		for (WebApiRoutes.Alert a : WebApiRoutes.ALERTS) {
			Instant end = a.start().plus(a.hours, ChronoUnit.HOURS);
			double[] box = { 180, -180, -90, 90 };
			for (double[] p : a.polygon)
				box = new double[] { Math.min(box[0], p[0]), Math.max(box[1], p[0]), Math.max(box[2], p[1]), Math.min(box[3], p[1]) };
			if (end.isAfter(Instant.now()) && box[0] <= east && box[1] >= west && box[3] <= north && box[2] >= south)
				out.add(Data.obj("code", a.code, "name", a.type, "valid_end", Data.time(end),
						"geometry", Data.obj("type", "Polygon", "coordinates", a.polygon)));
		}
		return data("alert", out);
	}

	// ---- cities ----

	/**
	 * The cities inside the shape "lon,lat|lon,lat|..." (at least three corners), largest first;
	 * population.rank is the city's place by population among all cities of the data set.
	 */
	static Object citiesIn(Call c) {
		String[] corners = c.str("shape", "").split("\\|");
		if (corners.length < 3)
			throw new Route.Fail(400, 400001, "A shape needs at least three corners");
		double[][] ring = new double[corners.length][];
		try {
			for (int i = 0; i < corners.length; i++) {
				String[] p = corners[i].split(",");
				ring[i] = new double[] { Double.parseDouble(p[0]), Double.parseDouble(p[1]) };
			}
		} catch (RuntimeException e) {
			throw new Route.Fail(400, 400001, "Bad shape: " + c.str("shape", ""));
		}
		List<WebApiRoutes.City> byPopulation = new ArrayList<>(WebApiRoutes.CITIES);
		byPopulation.sort((a, b) -> b.population - a.population);
		List<Object> out = new ArrayList<>();
		for (WebApiRoutes.City city : byPopulation)
			if (Data.inside(city.lat, city.lon, ring))
				out.add(Data.obj("coordinates", new double[] { city.lon, city.lat }, "city", city.city,
						"region", Data.obj("code", city.state), "country", Data.obj("code", city.country),
						"population", Data.obj("rank", byPopulation.indexOf(city) + 1)));
		return data("city", out);
	}
}
