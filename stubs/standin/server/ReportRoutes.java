// Local stand-in for the weather services: the weather SDK's (com.bradanor.velocityweather.Core)
// aviation, marine, buoy and ship reports, and the station lists and legends of its static file
// hosts; each computed from the request (box, point and radius, station, time) and the data files.
package standin.server;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * Loads the JSON data lists once, when the class loads, and computes every report again from
 * Instant.now() on each request. placed() registers up to three routes for a product: the whole
 * list, the reports inside the w_lon/e_lon/n_lat/s_lat box, and the reports within a radius of
 * lat, lon; the JSON sent is each Data.Report's json map. Times come from issue cycles. cycle()
 * moves t back by the offset, rounds its epoch seconds down to a multiple of the period and adds
 * the offset back, so cycle(t, 12, 3) gives 03:00Z for 10:00Z and the day before's 15:00Z for
 * 02:00Z. TAFs, marine forecasts, buoys and ships take their values from Weather.at; a marine zone
 * uses the station nearest the centre of its box. The point lookups build the whole list again and
 * keep only the reports whose TFR ring or zone box holds the point, and legend() colours its
 * values from hue 240 down to 0 and answers 404 for an unknown product and style.
 */
public final class ReportRoutes {
	/** A pilot report: kind PIREP, UUA (urgent) or AIREP, the aircraft, flight level (100 ft), minutes
	 * ago, temperature (C), wind (kt), and optional sky [cover, base, top (100 ft)], turbulence
	 * [intensity, type, frequency] and icing [intensity, type]. */
	static class AirRep extends Data.Point {
		String id, kind, ac;
		double elev;
		int fl, ago, temp, wind, dir;
		String[] sky, tb, ic;
	}

	/** An AIRMET, SIGMET or outlook: hazard, altitudes (ft), movement (degrees, kt), the hours of
	 * its issue cycle and its area. */
	static class AirSigMet {
		String type, name, hazard, severity;
		int min, max, dir, speed, hours;
		double[][] polygon;
	}

	/** A flight restriction: a circle (nm round lat, lon) or a polygon; its start in hours from the
	 * current hour and how many hours it lasts (0: until further notice). */
	static class Tfr extends Data.Point {
		int id, min, max, from, hours;
		String notam, type, name;
		double nm;
		double[][] polygon;
	}

	static class Office extends Data.Point {
		String id, name;
		List<Zone> zones;
	}

	/** A marine zone and its box [west, south, east, north]; a synopsis zone's forecast is one text. */
	static class Zone {
		String id, name;
		double[] box;
		boolean synopsis;
	}

	/** A buoy's baseline: its water temperature (C) and tide range (ft, 0 for none). */
	static class Buoy extends Weather.Station {
		double water, tide;
	}

	/** A ship that sails from (lat, lon) to (lat2, lon2) and back, each way in `hours`. */
	static class Ship extends Buoy {
		double lat2, lon2, hours;
	}

	/** A NEXRAD radar site and the weather office it serves. */
	public static final class Site extends Data.Point {
		public String id, wfo;
	}

	static final List<AirRep> AIREPS = Data.list("aircraft_reports.json", AirRep[].class);
	static final List<AirSigMet> AIRSIGMETS = Data.list("airsigmets.json", AirSigMet[].class);
	static final List<Tfr> TFRS = Data.list("tfrs.json", Tfr[].class);
	static final List<Office> OFFICES = Data.list("marine.json", Office[].class);
	static final List<Buoy> BUOYS = Data.list("buoys.json", Buoy[].class);
	static final List<Ship> SHIPS = Data.list("ships.json", Ship[].class);
	public static final List<Site> NEXRAD = Data.list("nexrad.json", Site[].class);
	private static final long HOUR = 3600;

	private ReportRoutes() {
	}

	static void register() {
		placed("aircraft_reports", ReportRoutes::aircraftReports, "reports/aircraft_report/all", "reports/aircraft_report/region", "reports/aircraft_report/radius");
		placed("airsigmet", ReportRoutes::airSigMets, "reports/airsigmet/all", null, null);
		placed("tafs", ReportRoutes::tafs, "reports/taf/all", "reports/taf/region", "reports/taf/radius");
		Route.get("reports/taf/station/*", c -> CoreRoutes.data("tafs", CoreRoutes.byId(tafs(Instant.now()), r -> r.id, c).json));
		placed("tfrs", ReportRoutes::tfrs, "reports/tfr/all", null, null);
		Route.get("reports/tfr/point", ReportRoutes::tfrsAt);
		Route.get("reports/forecast/marine/us/zones/all", c -> CoreRoutes.data("marineforecast_zones", zones(OFFICES)));
		Route.get("reports/forecast/marine/us/zones/id/*", c -> CoreRoutes.data("marineforecast_zones", zones(Arrays.asList(office(c.part(0))))));
		placed("marineforecasts", ReportRoutes::marineForecasts, "reports/forecast/marine/us/all", null, null);
		Route.get("reports/forecast/marine/us/point", ReportRoutes::marineForecastsAt);
		placed("buoys", ReportRoutes::buoys, "reports/buoy/all", "reports/buoy/region", null);
		Route.get("reports/buoy/station/*", c -> CoreRoutes.data("buoys", CoreRoutes.byId(buoys(Instant.now()), r -> r.id, c).json));
		placed("ships", ReportRoutes::ships, "reports/ship/all", "reports/ship/region", "reports/ship/radius");
		Route.get("reports/ship/nearest", c -> CoreRoutes.data("ships", Data.nearest(ships(Instant.now()), c.num("lat"), c.num("lon")).json));
		Route.site("sites/all/modules/custom/cgt_dashboard/js/nexrad.json", c -> Data.obj("NEXRAD", nexradSites()));
		Route.site("sites/all/modules/custom/cgt_dashboard/js/drop-pins.json", c -> Data.obj("stations", dropPins()));
		Route.site("legends/*/*/legend.json", c -> Data.obj("levels", legend(c.part(0), c.part(1))));
	}

	// ---- shared by the areas ----

	/** Registers the whole set, the box (w_lon, e_lon, n_lat, s_lat) and the radius (km round lat,
	 * lon) forms of reports computed at the time of the request; a null path is left out. */
	static void placed(String product, Function<Instant, List<Data.Report>> reports, String all, String region, String radius) {
		if (all != null)
			Route.get(all, c -> CoreRoutes.data(product, json(reports.apply(Instant.now()))));
		if (region != null)
			Route.get(region, c -> CoreRoutes.data(product, json(inBox(reports.apply(Instant.now()), c))));
		if (radius != null)
			Route.get(radius, c -> CoreRoutes.data(product, json(Data.near(reports.apply(Instant.now()), c.num("lat"), c.num("lon"), c.num("radius")))));
	}

	static List<Object> json(List<Data.Report> reports) {
		List<Object> out = new ArrayList<>();
		for (Data.Report r : reports)
			out.add(r.json);
		return out;
	}

	static List<Data.Report> inBox(List<Data.Report> reports, Call c) {
		List<Data.Report> out = new ArrayList<>();
		for (Data.Report r : reports)
			if (Data.inBox(r.lat, r.lon, c.num("w_lon"), c.num("e_lon"), c.num("n_lat"), c.num("s_lat")))
				out.add(r);
		return out;
	}

	static Map<String, Object> station(String id, String name, double lat, double lon, double elev) {
		return Data.obj("id", id, "name", name, "coordinates", new double[] { lon, lat }, "elev", Data.val(elev, "m"));
	}

	/** The start of the period of `hours` (counted from 00Z, plus `offset` hours) that holds t. */
	static Instant cycle(Instant t, long hours, long offset) {
		long s = hours * HOUR, o = offset * HOUR;
		return Instant.ofEpochSecond(Math.floorDiv(t.getEpochSecond() - o, s) * s + o);
	}

	/** ddHHmm of a time, as bulletins write it. */
	static String ddhhmm(Instant t) {
		ZonedDateTime u = t.atZone(ZoneOffset.UTC);
		return String.format(Locale.US, "%02d%02d%02d", u.getDayOfMonth(), u.getHour(), u.getMinute());
	}

	// ---- aviation ----

	/** The pilot reports, each at its time before t. */
	public static List<Data.Report> aircraftReports(Instant t) {
		List<Data.Report> out = new ArrayList<>();
		for (AirRep a : AIREPS) {
			Instant at = t.truncatedTo(ChronoUnit.MINUTES).minus(a.ago, ChronoUnit.MINUTES);
			ZonedDateTime u = at.atZone(ZoneOffset.UTC);
			String temp = (a.temp < 0 ? "M" : "") + String.format(Locale.US, "%02d", Math.abs(a.temp)), raw;
			if (a.kind.equals("AIREP"))
				raw = String.format(Locale.US, "ARP %s %s %s %02d%02d F%03d %s %03d/%03dKT%s", a.ac, latLon(a.lat, 'N', 'S', 2),
						latLon(a.lon, 'E', 'W', 3), u.getHour(), u.getMinute(), a.fl, (a.temp < 0 ? "MS" : "PS") + temp.replace("M", ""), a.dir, a.wind,
						a.tb == null ? "" : " TB " + a.tb[0]);
			else
				raw = String.format(Locale.US, "%s %s /OV %s/TM %02d%02d/FL%03d/TP %s%s/TA %s/WV %03d%03dKT%s%s", a.id,
						a.kind.equals("UUA") ? "UUA" : "UA", a.id, u.getHour(), u.getMinute(), a.fl, a.ac,
						a.sky == null ? "" : String.format(Locale.US, "/SK %s%03d-TOP%03d", a.sky[0], Integer.parseInt(a.sky[1]), Integer.parseInt(a.sky[2])),
						temp, a.dir, a.wind, a.tb == null ? "" : "/TB " + a.tb[0] + " " + a.tb[1], a.ic == null ? "" : "/IC " + a.ic[0] + " " + a.ic[1]);
			Map<String, Object> level = Data.val(a.fl * 100, "ft");
			List<Object> tb = new ArrayList<>(), ic = new ArrayList<>(), sky = new ArrayList<>();
			if (a.tb != null)
				tb.add(Data.obj("type", a.tb[1], "frequency", a.tb[2], "intensity", a.tb[0], "base", level, "top", level));
			if (a.ic != null)
				ic.add(Data.obj("icing_type", a.ic[1], "icing_intensity", a.ic[0], "icing_base", level, "icing_top", level));
			if (a.sky != null)
				sky.add(Data.obj("sky_cover", a.sky[0], "cloud_base", Data.val(Integer.parseInt(a.sky[1]) * 100, "ft"),
						"cloud_top", Data.val(Integer.parseInt(a.sky[2]) * 100, "ft")));
			out.add(new Data.Report(a.id, a.lat, a.lon, Data.obj("station", station(a.id, null, a.lat, a.lon, a.elev),
					"observation_time", Data.time(at), "raw_text", raw,
					"report_type", a.kind.equals("UUA") ? "Urgent PIREP" : a.kind, "turbulence_conditions", tb,
					"icing_conditions", ic, "sky_conditions", sky, "temperature", Data.val(a.temp, "C"),
					"wind", Data.obj("speed", a.wind, "speed_units", "kt", "dir", a.dir, "dir_units", "degrees"))));
		}
		return out;
	}

	/** 3530N, 09730W: degrees and minutes. */
	private static String latLon(double v, char plus, char minus, int digits) {
		long minutes = Math.round(Math.abs(v) * 60);
		return String.format(Locale.US, "%0" + digits + "d%02d%c", minutes / 60, minutes % 60, v < 0 ? minus : plus);
	}

	/** The AIRMETs, SIGMETs and outlooks of the issue cycle that holds t. */
	public static List<Data.Report> airSigMets(Instant t) {
		List<Data.Report> out = new ArrayList<>();
		for (AirSigMet a : AIRSIGMETS) {
			Instant begin = cycle(t, a.hours, 0), end = begin.plus(a.hours, ChronoUnit.HOURS);
			String raw = String.format(Locale.US, "%s %s FOR %s VALID UNTIL %s. %s %s BTN FL%03d AND FL%03d.%s", a.type, a.name,
					a.hazard, ddhhmm(end), a.severity, a.hazard, a.min / 100, a.max / 100,
					a.speed > 0 ? String.format(Locale.US, " MOV FROM %03d%02dKT.", a.dir, a.speed) : " STNR.");
			out.add(new Data.Report(a.type + " " + a.name, a.polygon[0][1], a.polygon[0][0], Data.obj("type", a.type,
					"raw_text", raw, "valid_begin", Data.time(begin), "valid_end", Data.time(end),
					"altitude", Data.obj("min", Data.val(a.min, "ft"), "max", Data.val(a.max, "ft")),
					"hazard", Data.obj("type", a.hazard, "severity", a.severity),
					"movement", Data.obj("direction", Data.val(a.dir, "degrees"), "speed", Data.val(a.speed, "kt")),
					"geometry", Data.obj("type", "Polygon", "coordinates", a.polygon))));
		}
		return out;
	}

	private static final Map<String, String> WX = Map.of("95", "TSRA", "71", "SN", "66", "FZRA", "61", "RA", "80", "SHRA");

	/**
	 * The TAF of every main airport (priority 1) of the cycle holding t: issued 20 minutes before
	 * each 6-hour mark, valid 24 hours, one group per 6 hours from the weather at its start.
	 */
	public static List<Data.Report> tafs(Instant t) {
		List<Data.Report> out = new ArrayList<>();
		Instant begin = cycle(t, 6, 0), issued = begin.minus(20, ChronoUnit.MINUTES), end = begin.plus(24, ChronoUnit.HOURS);
		for (Weather.Station s : Weather.STATIONS) {
			if (s.priority != 1)
				continue;
			StringBuilder raw = new StringBuilder(String.format(Locale.US, "TAF %s %sZ %s/%s", s.id, ddhhmm(issued),
					ddhhmm(begin).substring(0, 4), ddhhmm(end).substring(0, 4)));
			List<Object> groups = new ArrayList<>();
			for (int i = 0; i < 4; i++) {
				Instant from = begin.plus(6 * i, ChronoUnit.HOURS);
				Weather.State w = Weather.at(s, from);
				long kt = Math.round(w.wind * 0.869), gust = Math.round(w.gust * 0.869), dir = Math.round(w.dir / 10) * 10 % 360;
				String sky = Weather.sky(w.cloud), wx = WX.get(w.code.value);
				String text = String.format(Locale.US, "%s%03d%02d%sKT %s%s %s", i == 0 ? "" : "FM" + ddhhmm(from) + " ", dir, kt,
						gust > 0 ? "G" + gust : "", w.vis >= 6 ? "P6SM" : Math.round(w.vis) + "SM", wx == null ? "" : " " + wx,
						sky.equals("CLR") ? "SKC" : sky);
				raw.append(' ').append(text);
				groups.add(Data.obj("valid_begin", Data.time(from), "valid_end", Data.time(from.plus(6, ChronoUnit.HOURS)),
						"undecoded_raw_text", text,
						"change_indicator", i == 0 ? null : Data.obj("value", "FM", "time_becoming", Data.time(from)),
						"wind", Data.obj("speed", kt, "speed_units", "kt", "dir", dir, "dir_units", "degrees", "gust", gust),
						"visibility", Data.val(Math.min(6, Math.round(w.vis)), "mi"),
						"sky_condition", sky.equals("CLR") ? Arrays.asList(Data.obj("sky_cover", "SKC")) : Arrays.asList(Data.obj("sky_cover", sky.substring(0, 3),
								"cloud_base", Data.val(Integer.parseInt(sky.substring(3)) * 100, "ft"))),
						"weather", wx == null ? null : Data.obj("decoded", w.code.text, "encoded", wx)));
			}
			out.add(new Data.Report(s.id, s.lat, s.lon, Data.obj("station", station(s.id, s.name, s.lat, s.lon, s.elev),
					"raw_text", raw.toString(), "issue_time", Data.time(issued), "bulletin_time", Data.time(issued),
					"valid_begin", Data.time(begin), "valid_end", Data.time(end), "forecasts", groups)));
		}
		return out;
	}

	/** The flight restrictions that have not ended at t. */
	public static List<Data.Report> tfrs(Instant t) {
		return tfrs(t, t);
	}

	/** The flight restrictions, as they stand at `now`, that have not ended by `from`. */
	static List<Data.Report> tfrs(Instant now, Instant from) {
		List<Data.Report> out = new ArrayList<>();
		for (Tfr f : TFRS) {
			Instant start = now.truncatedTo(ChronoUnit.HOURS).plus(f.from, ChronoUnit.HOURS);
			Instant end = f.hours == 0 ? null : start.plus(f.hours, ChronoUnit.HOURS);
			if (end != null && !end.isAfter(from))
				continue;
			String color = f.type.equals("VIP") ? "#FF0000" : f.type.equals("SECURITY") ? "#800080" : f.type.equals("HAZARDS") ? "#FFA500" : "#0000FF";
			out.add(new Data.Report(String.valueOf(f.id), f.lat, f.lon, Data.obj("id", f.id, "notam_id", f.notam, "type", f.type,
					"name", f.name, "shape", f.polygon == null ? "circle" : "polygon",
					"issuetime", Data.time(start.minus(1, ChronoUnit.DAYS)), "modified", Data.time(start.minus(1, ChronoUnit.DAYS)),
					"comment", f.polygon == null ? String.format(Locale.US, "%.0f NM RADIUS", f.nm) : "AREA DEFINED BY POINTS",
					"text", String.format(Locale.US, "%s. %d FT AGL UP TO %s. EFFECTIVE %s %s.", f.name, f.min,
							f.max >= 99999 ? "UNLIMITED" : f.max + " FT MSL", Data.time(start), end == null ? "UNTIL FURTHER NOTICE" : "UNTIL " + Data.time(end)),
					"effective", Data.obj("start", Data.time(start), "end", end == null ? null : Data.time(end)),
					"appearance", Data.obj("outline", Data.obj("color", color, "width", 2),
							"fill", Data.obj("color", color, "pattern", "solid", "type", f.type.equals("VIP") ? "solid" : "partial")),
					"altitude", Data.obj("min", Data.obj("value", f.min, "units", "ft", "reference_point", "AGL"),
							"max", Data.obj("value", f.max, "units", "ft", "reference_point", "MSL")),
					"geometry", Data.obj("type", "MultiPolygon", "coordinates", new double[][][][] { { ring(f) } }))));
		}
		return out;
	}

	/** The area's corners [lon, lat]: the polygon, or the circle in 36 steps. */
	static double[][] ring(Tfr f) {
		if (f.polygon != null)
			return f.polygon;
		double[][] ring = new double[37][];
		for (int i = 0; i <= 36; i++) {
			double[] p = Data.move(f.lat, f.lon, i * 10 % 360, f.nm * 1.852);
			ring[i] = new double[] { Math.round(p[1] * 1e4) / 1e4, Math.round(p[0] * 1e4) / 1e4 };
		}
		return ring;
	}

	/** The restrictions over lat, lon that are in force at or after `from` (now without one). */
	static Object tfrsAt(Call c) {
		Instant from = c.str("from", null) == null ? Instant.now() : c.time("from");
		double lat = c.num("lat"), lon = c.num("lon");
		List<Object> out = new ArrayList<>();
		for (Data.Report r : tfrs(Instant.now(), from))
			for (Tfr f : TFRS)
				if (r.id.equals(String.valueOf(f.id)) && Data.inside(lat, lon, ring(f)))
					out.add(r.json);
		return CoreRoutes.data("tfrs", out);
	}

	// ---- marine ----

	static Office office(String id) {
		for (Office o : OFFICES)
			if (o.id.equalsIgnoreCase(id))
				return o;
		throw new Route.Fail(404, 404001, "No office " + id);
	}

	static List<Object> zones(List<Office> offices) {
		List<Object> out = new ArrayList<>();
		for (Office o : offices) {
			List<String> ids = new ArrayList<>();
			for (Zone z : o.zones)
				ids.add(z.id);
			out.add(Data.obj("station", Data.obj("id", o.id, "name", o.name, "coordinates", new double[] { o.lon, o.lat }), "zones", ids));
		}
		return out;
	}

	/**
	 * Every zone's forecast of the issue holding t (03Z and 15Z): four 12-hour periods, each from
	 * the weather of the airport nearest the zone, winds over water a fifth stronger, seas from the
	 * wind; a synopsis zone gets the pressure pattern as one text.
	 */
	public static List<Data.Report> marineForecasts(Instant t) {
		List<Data.Report> out = new ArrayList<>();
		Instant issue = cycle(t, 12, 3);
		for (Office o : OFFICES)
			for (Zone z : o.zones) {
				double lat = (z.box[1] + z.box[3]) / 2, lon = (z.box[0] + z.box[2]) / 2;
				Weather.Station s = Data.nearest(Weather.STATIONS, lat, lon);
				Map<String, Object> f = Data.obj("category", "CWF", "file_header", "FZUS54 K" + o.id + " " + ddhhmm(issue),
						"block_header", z.id + "-" + ddhhmm(issue.plus(12, ChronoUnit.HOURS)) + "-", "issuetime", Data.time(issue),
						"zone", Data.obj("id", z.id, "nws_office", o.id, "name", z.name));
				Weather.State now = Weather.at(s, issue);
				if (z.synopsis)
					f.put("text", String.format(Locale.US, "%s WILL PREVAIL OVER THE COASTAL WATERS WITH %s WINDS.",
							now.pres >= 1016 ? "HIGH PRESSURE" : "A TROUGH OF LOW PRESSURE", cardinal(now.dir)));
				else {
					List<Object> periods = new ArrayList<>();
					for (int i = 0; i < 4; i++) {
						Instant start = issue.plus(12 * i, ChronoUnit.HOURS);
						Weather.State w = Weather.at(s, start.plus(6, ChronoUnit.HOURS));
						ZonedDateTime local = start.plusSeconds(Math.round(lon / 15 * HOUR)).atZone(ZoneOffset.UTC);
						boolean day = local.getHour() >= 6 && local.getHour() < 18;
						String name = i == 0 ? (day ? "TODAY" : "TONIGHT")
								: local.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US).toUpperCase(Locale.US) + (day ? "" : " NIGHT");
						long kt = Math.round(w.wind * 0.869 * 1.2) / 5 * 5, seas = Math.round(0.0214 * (kt + 5) * (kt + 5));
						periods.add(Data.obj("period", name, "text", String.format(Locale.US, "%s WINDS %d TO %d KT. SEAS %d TO %d FT.%s",
								cardinal(w.dir), kt, kt + 5, seas, seas + 1, w.pop >= 30 ? " CHANCE OF " + w.code.text.toUpperCase(Locale.US) + "." : "")));
					}
					f.put("forecast", periods);
				}
				out.add(new Data.Report(z.id, lat, lon, f));
			}
		return out;
	}

	static String cardinal(double dir) {
		return WebApiRoutes.CARDINALS[(int) Math.round(dir / 22.5) % 16];
	}

	/** The forecasts of the zones whose box holds lat, lon. */
	static Object marineForecastsAt(Call c) {
		double lat = c.num("lat"), lon = c.num("lon");
		List<Object> out = new ArrayList<>();
		for (Data.Report r : marineForecasts(Instant.now()))
			for (Office o : OFFICES)
				for (Zone z : o.zones)
					if (z.id.equals(r.id) && Data.inBox(lat, lon, z.box[0], z.box[2], z.box[3], z.box[1]))
						out.add(r.json);
		return CoreRoutes.data("marineforecasts", out);
	}

	// ---- buoys and ships ----

	/** Wind waves of the weather: height (m) and dominant period (s). */
	static Map<String, Object> wave(Weather.State w) {
		double u = w.wind * 0.447, h = 0.3 + 0.0246 * u * u;
		return Data.obj("height", Data.round(h), "units", "m", "dom_period", Data.val(3.5 + 2.2 * Math.sqrt(h), "s"));
	}

	/** Every buoy's latest report at t; the tide (ft above low water) where the buoy has one. */
	public static List<Data.Report> buoys(Instant t) {
		List<Data.Report> out = new ArrayList<>();
		for (Buoy b : BUOYS) {
			Instant at = Weather.issued(b, t);
			Weather.State w = Weather.at(b, at);
			double hours = at.getEpochSecond() / 3600.0;
			out.add(new Data.Report(b.id, b.lat, b.lon, Data.obj("station", station(b.id, b.name, b.lat, b.lon, b.elev),
					"issuetime", Data.time(at), "temperature", Weather.temperature(w), "pressure", Data.val(w.pres, "mb"),
					"wind", Weather.wind(w), "wave", wave(w), "water_temperature", Data.val(b.water + 0.3 * (w.temp - b.t), "C"),
					"relative_humidity", Data.val(w.rh, "%"),
					"tide", b.tide == 0 ? null : Data.val(b.tide * (1 + Math.cos(2 * Math.PI * hours / 12.42 + b.lon / 30)), "ft"))));
		}
		return out;
	}

	/** Every ship's latest report at t, where its voyage has brought it by then. */
	public static List<Data.Report> ships(Instant t) {
		List<Data.Report> out = new ArrayList<>();
		for (Ship s : SHIPS) {
			Instant at = Weather.issued(s, t);
			double x = at.getEpochSecond() / 3600.0 / s.hours % 2, f = x < 1 ? x : 2 - x;
			double lat = Math.round((s.lat + (s.lat2 - s.lat) * f) * 1e3) / 1e3, lon = Math.round((s.lon + (s.lon2 - s.lon) * f) * 1e3) / 1e3;
			Weather.State w = Weather.at(s, at), before = Weather.at(s, at.minus(3, ChronoUnit.HOURS));
			Map<String, Object> pressure = Data.val(w.pres, "mb");
			pressure.put("tendency", Data.round(w.pres - before.pres));
			out.add(new Data.Report(s.id, lat, lon, Data.obj("station", Data.obj("id", s.id, "name", s.name, "coordinates", new double[] { lon, lat }),
					"issuetime", Data.time(at), "temperature", Data.obj("value", Data.round(w.temp), "dew_point", Data.round(w.dew), "units", "C"),
					"pressure", pressure, "wind", Weather.wind(w), "wave", wave(w),
					"water_temperature", Data.val(s.water + 0.3 * (w.temp - s.t), "C"), "visibility", Data.val(w.vis, "mi"))));
		}
		return out;
	}

	// ---- the static file hosts ----

	/** The NEXRAD sites as [id, lon, lat]. */
	public static List<Object[]> nexradSites() {
		List<Object[]> out = new ArrayList<>();
		for (Site s : NEXRAD)
			out.add(new Object[] { s.id, s.lon, s.lat });
		return out;
	}

	/** The METAR and CWOP stations as [id, lat, lon, priority]. */
	public static List<Object[]> dropPins() {
		List<Weather.Station> all = new ArrayList<>(Weather.STATIONS);
		all.addAll(CoreRoutes.CWOP);
		List<Object[]> out = new ArrayList<>();
		for (Weather.Station s : all)
			out.add(new Object[] { s.id, s.lat, s.lon, s.priority });
		return out;
	}

	/**
	 * A product's legend by its kind (products.json): temperatures -30..45 C by 5, wind 0..100 mph
	 * by 10, or the weather codes; coloured from blue to red. An unknown product answers 404.
	 */
	public static List<Object> legend(String code, String config) {
		for (WebApiRoutes.Product p : WebApiRoutes.PRODUCTS)
			if (p.id.equals(code) && p.style.equals(config)) {
				List<String> values = new ArrayList<>();
				if (p.kind.equals("weather"))
					for (Weather.Code c : Weather.CODES)
						values.add(c.text);
				else
					for (int v = p.kind.equals("temperature") ? -30 : 0; v <= (p.kind.equals("temperature") ? 45 : 100); v += p.kind.equals("temperature") ? 5 : 10)
						values.add(String.valueOf(v));
				List<Object> out = new ArrayList<>();
				for (int i = 0; i < values.size(); i++) {
					double hue = 240 - 240.0 * i / (values.size() - 1);
					int rgb = 0;
					for (int n : new int[] { 5, 3, 1 }) {
						double k = (n + hue / 60) % 6;
						rgb = rgb << 8 | (int) Math.round(255 * (1 - Math.max(0, Math.min(1, Math.min(k, 4 - k)))));
					}
					out.add(Data.obj("value", values.get(i), "col", String.format("#%06X", rgb)));
				}
				return out;
			}
		throw new Route.Fail(404, 404001, "No legend for " + code + "/" + config);
	}
}
