// Local stand-in for the weather services: the weather SDK's (com.bradanor.velocityweather.Core)
// storm products: storm cells (data/storm_cells.json) that move and grow on their own cycles, with
// the storm vectors of two sources, the lightning and the local storm reports they bring; and the
// tropical storms of data/tropical.json with their histories, cones, model tracks and recon flights.
// Each is computed from the request (box, point and radius, radar site, age) and the time.
package standin.server;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SplittableRandom;

public final class StormRoutes {
	/** A storm cell: where its cycle starts, its heading (degrees) and speed (mph), the length and
	 * offset of its cycle (hours), and its peak hail chance (%) and size (in), tornado index, VIL
	 * (kg/m2), top (kft) and lightning (strikes a minute). */
	static class Cell extends Data.Point {
		String id;
		double heading, speed, period, phase, hail, size, bti, vil, top, rate;
	}

	/** A tropical storm: its track every 6 hours [lon, lat, wind kt, pressure mb] and which point the
	 * current advisory is at; a storm that has ended had its last advisory `ended` advisories ago. */
	static class Storm {
		String name, basin;
		int now, ended;
		double[][] points;
	}

	static final List<Cell> CELLS = Data.list("storm_cells.json", Cell[].class);
	static final List<Storm> STORMS = Data.list("tropical.json", Storm[].class);
	private static final DateTimeFormatter MILLIS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
	private static final long SIX_HOURS = 6 * 3600000L;

	private StormRoutes() {
	}

	static void register() {
		for (String source : new String[] { "baron/", "nws/", "" }) {
			String base = "reports/stormvector/" + source;
			ReportRoutes.placed("stormvectors", t -> stormVectors(source, t), base + (source.isEmpty() ? "all" : "all.json"), base + "region", base + "radius");
			Route.get(base + "station/*", c -> CoreRoutes.data("stormvectors", ReportRoutes.json(seenBy(c.part(0).replaceFirst("\\.json$", ""), stormVectors(source, Instant.now())))));
		}
		ReportRoutes.placed("lightning", StormRoutes::strikes, null, "reports/lightning/region.json", null);
		Route.get("reports/lightning/count/region.json", c -> CoreRoutes.data("lightning",
				Data.obj("strike_count", ReportRoutes.inBox(strikes(Instant.now()), c).size())));
		ReportRoutes.placed("lsrs", StormRoutes::stormReports, "reports/lsr/all", "reports/lsr/region", null);
		Route.get("reports/tropical/cone_forecast/us/all.json", c -> CoreRoutes.data("cone_forecast", cones(Instant.now(), maxAge(c))));
		Route.get("reports/tropical/tropical_history/us/all.json", c -> CoreRoutes.data("tropical_history", histories(Instant.now(), maxAge(c))));
		Route.get("reports/tropical/hurricane_hunter/us/all.json", c -> CoreRoutes.data("hurricane_hunter", hurricaneHunters(Instant.now(), maxAge(c))));
		Route.get("reports/tropical/spaghetti_plot/us/all.json", c -> CoreRoutes.data("spaghetti_plot", spaghettiPlots(Instant.now(), maxAge(c))));
	}

	static double r2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	// ---- storm cells ----

	/** The cell at t: {lat, lon, strength 0.2..1}; each cycle it starts again where it began. */
	static double[] cell(Cell c, Instant t) {
		double age = ((t.toEpochMilli() / 3600000.0 - c.phase) % c.period + c.period) % c.period;
		double[] p = Data.move(c.lat, c.lon, c.heading, c.speed * 1.609 * age);
		return new double[] { Math.round(p[0] * 1e3) / 1e3, Math.round(p[1] * 1e3) / 1e3, 0.2 + 0.8 * Math.sin(Math.PI * age / c.period) };
	}

	/**
	 * The vectors of the radar scan (every 5 minutes) that holds t: source "baron/" names each
	 * cell's threat by type, "nws/" by flags, "" gives both sets.
	 */
	public static List<Data.Report> stormVectors(String source, Instant t) {
		if (source.isEmpty()) {
			List<Data.Report> both = stormVectors("baron/", t);
			both.addAll(stormVectors("nws/", t));
			return both;
		}
		boolean nws = source.equals("nws/");
		Instant scan = Instant.ofEpochSecond(t.getEpochSecond() / 300 * 300);
		List<Data.Report> out = new ArrayList<>();
		for (Cell c : CELLS) {
			double[] p = cell(c, scan);
			double f = p[2], bti = Math.round(c.bti * f * 10) / 10.0, hail = Math.round(c.hail * f), size = Data.round(c.size * f);
			double severe = Math.round(hail * Math.min(1, size));
			String id = nws ? "N" + c.id : c.id;
			Map<String, Object> v = Data.obj("id", id, "coordinates", new double[] { p[1], p[0] },
					"movement", Data.obj("heading", Data.val(c.heading, "degrees"), "speed", Data.val(c.speed, "mph")),
					"height", Data.val(c.top * f * 600, "ft"), "top", Data.val(c.top * f * 1000, "ft"), "vil", Data.val(c.vil * f, "kg/m2"),
					"max_reflectivity", Data.val(40 + 25 * f, "dBZ"), "shear", Data.val(bti * 4, "1/ks"),
					"hail", Data.obj("chance", Data.val(hail, "%"), "chance_of_severe", Data.val(severe, "%"), "size", Data.val(size, "in")));
			if (nws)
				v.put("flags", Data.obj("tvs", bti >= 6, "meso", bti >= 1.5, "severe_hail", severe >= 50, "hail", hail >= 30));
			else {
				v.put("bti", bti);
				v.put("type", bti >= 6 ? "Tornado - high probability" : bti >= 3 ? "Tornado - low probability" : size >= 2 ? "Extreme Hail"
						: hail >= 50 ? "Hail" : bti >= 1.5 ? "meso" : "Storm");
			}
			out.add(new Data.Report(id, p[0], p[1], v));
		}
		return out;
	}

	/** The vectors within range (230 km) of the radar site; an unknown site answers 404. */
	static List<Data.Report> seenBy(String site, List<Data.Report> vectors) {
		for (ReportRoutes.Site s : ReportRoutes.NEXRAD)
			if (s.id.equalsIgnoreCase(site))
				return Data.near(vectors, s.lat, s.lon, 230);
		throw new Route.Fail(404, 404001, "No radar site " + site);
	}

	/**
	 * The strikes of the 15 whole minutes before t: each cell's rate by its strength, scattered
	 * round where it was, mostly negative; the same for every request in that minute.
	 */
	public static List<Data.Report> strikes(Instant t) {
		List<Data.Report> out = new ArrayList<>();
		long end = t.toEpochMilli() / 60000;
		for (long minute = end - 15; minute < end; minute++)
			for (int i = 0; i < CELLS.size(); i++) {
				Cell c = CELLS.get(i);
				SplittableRandom random = new SplittableRandom(minute * 31 + i);
				long n = Math.round(c.rate * cell(c, Instant.ofEpochMilli(minute * 60000))[2]);
				for (int k = 0; k < n; k++) {
					Instant at = Instant.ofEpochMilli(minute * 60000 + random.nextInt(60000));
					double[] center = cell(c, at), p = Data.move(center[0], center[1], random.nextDouble(360), Math.abs(random.nextDouble() - random.nextDouble()) * 15);
					int intensity = random.nextDouble() < 0.85 ? -5 - random.nextInt(40) : 5 + random.nextInt(60);
					out.add(new Data.Report(c.id + "-" + at.toEpochMilli(), p[0], p[1], Data.obj("coordinates", new double[] { p[1], p[0] },
							"intensity", intensity, "time", MILLIS.format(at), "type", "cg")));
				}
			}
		return out;
	}

	private static final String[] SOURCES = { "TRAINED SPOTTER", "STORM CHASER", "PUBLIC", "LAW ENFORCEMENT" };

	/**
	 * The local storm reports of the last 12 hours before t: every half hour, each cell strong
	 * enough for a tornado (index 3 and up), hail of an inch or more, or damaging wind (VIL 40 and
	 * up) leaves one where it was, placed from the nearest city and filed by the nearest radar's
	 * office.
	 */
	public static List<Data.Report> stormReports(Instant t) {
		List<Data.Report> out = new ArrayList<>();
		long mark = t.getEpochSecond() / 1800;
		for (long m = mark; m > mark - 24; m--)
			for (int i = 0; i < CELLS.size(); i++) {
				Cell c = CELLS.get(i);
				Instant at = Instant.ofEpochSecond(m * 1800);
				double[] p = cell(c, at);
				double bti = c.bti * p[2], size = c.size * p[2], vil = c.vil * p[2];
				String type = bti >= 3 ? "TORNADO" : size >= 1 ? "HAIL" : vil >= 40 ? "TSTM WND GST" : null;
				if (type == null)
					continue;
				String magnitude = bti >= 3 ? "EF" + Math.min(4, (int) (bti / 2)) : size >= 1 ? String.format(Locale.US, "%.2f", size)
						: Math.round(50 + vil / 4) + " MPH";
				WebApiRoutes.City city = Data.nearest(WebApiRoutes.CITIES, p[0], p[1]);
				ReportRoutes.Site site = Data.nearest(ReportRoutes.NEXRAD, p[0], p[1]);
				String text = String.format(Locale.US, "%s %s REPORTED %d MI %s OF %s.", type.equals("HAIL") ? magnitude + " INCH" : magnitude,
						type, Math.round(Data.km(city.lat, city.lon, p[0], p[1]) / 1.609),
						ReportRoutes.cardinal(Data.bearing(city.lat, city.lon, p[0], p[1])), city.city.toUpperCase(Locale.US));
				out.add(new Data.Report(c.id + "-" + at.getEpochSecond(), p[0], p[1], Data.obj(
						"location", Data.obj("coordinates", new double[] { p[1], p[0] }, "county", city.county, "city", city.city, "state", city.state),
						"report", Data.obj("type", type, "source", SOURCES[(int) ((m + i) % SOURCES.length)], "magnitude", magnitude,
								"nws_office", site.wfo, "text", text, "time", Data.time(at)))));
			}
		return out;
	}

	// ---- tropical ----

	/** max_age in milliseconds (the SDK's maxAgeMS); 0 or none for no limit. */
	static long maxAge(Call c) {
		return (long) c.num("max_age", 0);
	}

	/** The storm's last advisory at t: every 6 hours, or `ended` advisories back. */
	static Instant advisory(Storm s, Instant t) {
		return Instant.ofEpochMilli(t.toEpochMilli() / SIX_HOURS * SIX_HOURS - s.ended * SIX_HOURS);
	}

	/** The storms whose last advisory is no older than maxAge at t (every storm for 0). */
	static List<Storm> storms(Instant t, long maxAge, boolean activeOnly) {
		List<Storm> out = new ArrayList<>();
		for (Storm s : STORMS)
			if ((maxAge == 0 || t.toEpochMilli() - advisory(s, t).toEpochMilli() <= maxAge) && !(activeOnly && s.ended > 0))
				out.add(s);
		return out;
	}

	/** The time of track point i. */
	static Instant time(Storm s, Instant t, int i) {
		return advisory(s, t).plusMillis((i - s.now) * SIX_HOURS);
	}

	/** {lat, lon, wind} of the storm at `at`, between its track points. */
	static double[] center(Storm s, Instant t, Instant at) {
		double x = s.now + (at.toEpochMilli() - advisory(s, t).toEpochMilli()) / (double) SIX_HOURS;
		int i = (int) Math.max(0, Math.min(s.points.length - 2, Math.floor(x)));
		double f = Math.max(0, Math.min(1, x - i));
		double[] a = s.points[i], b = s.points[i + 1];
		return new double[] { a[1] + (b[1] - a[1]) * f, a[0] + (b[0] - a[0]) * f, a[2] + (b[2] - a[2]) * f };
	}

	/** Saffir-Simpson: {text, value} of a wind (kt). */
	static Map<String, Object> classification(double kt) {
		int category = kt < 64 ? 0 : kt < 83 ? 1 : kt < 96 ? 2 : kt < 113 ? 3 : kt < 137 ? 4 : 5;
		return Data.obj("text", kt < 34 ? "Tropical Depression" : kt < 64 ? "Tropical Storm" : "Hurricane",
				"value", kt < 34 ? "td" : kt < 64 ? "ts" : "h" + category);
	}

	static Map<String, Object> point(Storm s, Instant t, int i) {
		double[] p = s.points[i];
		return Data.obj("coordinates", new double[] { p[0], p[1] }, "time", Data.time(time(s, t, i)),
				"wind", Data.obj("max_sustained", p[2], "gust", Math.round(p[2] * 1.25), "units", "kt", "classification", classification(p[2])));
	}

	/** Each storm's track up to its last advisory. */
	public static List<Object> histories(Instant t, long maxAge) {
		List<Object> out = new ArrayList<>();
		for (Storm s : storms(t, maxAge, false)) {
			List<Object> points = new ArrayList<>();
			for (int i = 0; i <= s.now; i++)
				points.add(point(s, t, i));
			out.add(Data.obj("name", s.name, "basin", s.basin, "points", points));
		}
		return out;
	}

	private static final int[] LEADS = { 0, 12, 24, 36, 48, 72, 96, 120 }, CONE_NM = { 0, 26, 41, 55, 69, 103, 151, 196 };

	/**
	 * The forecast cone of each active storm from its last advisory: the track points at the
	 * forecast hours (as far as the track goes), each with the cone's radius and its two edge
	 * points across the motion, and the cone's outline.
	 */
	public static List<Object> cones(Instant t, long maxAge) {
		List<Object> out = new ArrayList<>();
		for (Storm s : storms(t, maxAge, true)) {
			List<Object> points = new ArrayList<>();
			List<double[]> left = new ArrayList<>(), right = new ArrayList<>();
			for (int k = 0; k < LEADS.length && s.now + LEADS[k] / 6 < s.points.length; k++) {
				int i = s.now + LEADS[k] / 6;
				double[] p = s.points[i], a = s.points[Math.max(0, i - 1)], b = s.points[Math.min(s.points.length - 1, i + 1)];
				double heading = Data.bearing(a[1], a[0], b[1], b[0]), km = CONE_NM[k] * 1.852;
				double[] l = Data.move(p[1], p[0], heading - 90, km), r = Data.move(p[1], p[0], heading + 90, km);
				left.add(new double[] { r2(l[1]), r2(l[0]) });
				right.add(0, new double[] { r2(r[1]), r2(r[0]) });
				Map<String, Object> point = point(s, t, i);
				point.put("cone_radius", Data.obj("value", CONE_NM[k], "units", "nm", "endpoints", new double[][] { left.get(left.size() - 1), right.get(0) }));
				points.add(point);
			}
			List<double[]> outline = new ArrayList<>(left);
			outline.addAll(right);
			outline.add(left.get(0));
			double[] now = s.points[s.now], before = s.points[s.now - 1];
			out.add(Data.obj("name", s.name, "source", "NHC", "type", classification(now[2]).get("text"),
					"movement", Data.obj("direction", Data.val(Data.bearing(before[1], before[0], now[1], now[0]), "degrees"),
							"speed", Data.val(Data.km(before[1], before[0], now[1], now[0]) / 1.609 / 6, "mph")),
					"pressure", Data.val(now[3], "mb"), "points", points, "cone_polygon", outline));
		}
		return out;
	}

	private static final String[][] MODELS = { { "AVNO", "#FF0000" }, { "HWRF", "#00C000" }, { "OFCL", "#FFFFFF" }, { "EMXI", "#0000FF" }, { "CMC", "#FFFF00" } };

	/** Each active storm's model tracks every 12 hours: the official one and four fanning out from it. */
	public static List<Object> spaghettiPlots(Instant t, long maxAge) {
		List<Object> out = new ArrayList<>();
		for (Storm s : storms(t, maxAge, true)) {
			List<Object> models = new ArrayList<>();
			for (int m = 0; m < MODELS.length; m++) {
				List<Object> points = new ArrayList<>();
				for (int h = 0; h <= 120 && s.now + h / 6 < s.points.length; h += 12) {
					double[] p = s.points[s.now + h / 6];
					double spread = (m - 2) * 0.04 * h / 6;
					points.add(Data.obj("coordinates", new double[] { r2(p[0] + spread), r2(p[1] - spread / 2) },
							"time", Data.time(time(s, t, s.now + h / 6))));
				}
				models.add(Data.obj("name", MODELS[m][0], "color", MODELS[m][1], "points", points));
			}
			out.add(Data.obj("name", s.name, "models", models));
		}
		return out;
	}

	/**
	 * The recon flight into each active Atlantic storm of 50 kt or more: it left Biloxi four hours
	 * before t (at 450 km/h; a point every 10 minutes), and once at the eye flies 150 km legs out and
	 * back, turning 90 degrees each time, with a vortex report at each pass of the eye. Winds follow
	 * a vortex with its strongest ring 30 km out.
	 */
	public static List<Object> hurricaneHunters(Instant t, long maxAge) {
		List<Object> out = new ArrayList<>();
		int number = 0;
		for (Storm s : storms(t, maxAge, true)) {
			if (!s.basin.equals("AL") || s.points[s.now][2] < 50)
				continue;
			number++;
			Instant end = t.truncatedTo(ChronoUnit.MINUTES).minus(t.atZone(ZoneOffset.UTC).getMinute() % 10, ChronoUnit.MINUTES);
			Instant start = end.minus(4, ChronoUnit.HOURS);
			double[] eye = center(s, t, start);
			long arrive = start.toEpochMilli() + Math.round(Data.km(30.41, -88.92, eye[0], eye[1]) / 450 * 3600000);
			double[] target = center(s, t, Instant.ofEpochMilli(arrive));
			List<Object> points = new ArrayList<>(), vortex = new ArrayList<>();
			for (Instant at = start; !at.isAfter(end); at = at.plus(10, ChronoUnit.MINUTES)) {
				double[] c = center(s, t, at), p;
				long ms = at.toEpochMilli() - arrive;
				if (ms < 0) {
					double f = (at.toEpochMilli() - start.toEpochMilli()) / (double) (arrive - start.toEpochMilli());
					p = new double[] { 30.41 + (target[0] - 30.41) * f, -88.92 + (target[1] + 88.92) * f };
				} else {
					long leg = ms / 1200000;
					double f = ms % 1200000 / 1200000.0;
					p = Data.move(c[0], c[1], 45 + 90 * (leg / 2), (leg % 2 == 0 ? f : 1 - f) * 150);
				}
				double r = Math.max(1, Data.km(c[0], c[1], p[0], p[1])), v = c[2] * (r < 30 ? r / 30 : Math.sqrt(30 / r));
				points.add(Data.obj("coordinates", new double[] { r2(p[1]), r2(p[0]) }, "time", Data.time(at),
						"altitude", Data.val(3000, "m"), "wind", Data.obj("speed", Data.val(v, "kt"),
								"direction", Data.val((Data.bearing(c[0], c[1], p[0], p[1]) + 90) % 360, "degrees"), "report", "FL"),
						"temperature", Data.val(12 + 6 * 30 / Math.max(r, 30), "C")));
			}
			for (long pass = arrive; pass <= end.toEpochMilli(); pass += 2400000) {
				double[] c = center(s, t, Instant.ofEpochMilli(pass));
				vortex.add(Data.obj("coordinates", new double[] { r2(c[1]), r2(c[0]) },
						"time", Data.time(Instant.ofEpochMilli(pass)),
						"eye", Data.obj("temperature", Data.obj("max", Data.val(10 + c[2] / 10, "C"), "dewPoint", Data.val(8, "C")))));
			}
			out.add(Data.obj("aircraft_id", "AF30" + number, "basin", s.basin, "mission_name", String.format("%02d %s", number, s.name),
					"mission_number", String.format("%02d", number), "source", "USAF", "points", points, "vortex_reports", vortex));
		}
		return out;
	}
}
