// Local stand-in for the weather services: the stand-in server's data files (data/*.json beside
// this class, on the class path) and the helpers its handlers share (JSON, distance, polygons,
// dates).
package standin.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Data {
	public static final Gson GSON = new Gson();

	/** Anything with a position; the data classes extend it. */
	public static class Point {
		public double lat, lon;
	}

	private Data() {
	}

	public static InputStream open(String name) throws IOException {
		InputStream in = Data.class.getResourceAsStream("data/" + name);
		if (in == null)
			throw new IOException("No data file " + name);
		return in;
	}

	/** Reads a data file holding a JSON array into a list of the given element class. */
	public static <T> List<T> list(String name, Class<T[]> type) {
		try (Reader in = new InputStreamReader(open(name), StandardCharsets.UTF_8)) {
			return new ArrayList<>(Arrays.asList(GSON.fromJson(in, type)));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A JSON object from key/value pairs, in that order; null values are left out. */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null)
				m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** A value with its units: {"value":..., "units":...}. */
	public static Map<String, Object> val(double value, String units) {
		return obj("value", round(value), "units", units);
	}

	public static double round(double v) {
		return Math.round(v * 10) / 10.0;
	}

	/** Great-circle distance in km. */
	public static double km(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** The points within maxKm of (lat, lon), nearest first. */
	public static <T extends Point> List<T> near(List<T> points, double lat, double lon, double maxKm) {
		List<T> out = new ArrayList<>();
		for (T p : points)
			if (km(lat, lon, p.lat, p.lon) <= maxKm)
				out.add(p);
		out.sort(Comparator.comparingDouble(p -> km(lat, lon, p.lat, p.lon)));
		return out;
	}

	public static <T extends Point> T nearest(List<T> points, double lat, double lon) {
		return near(points, lat, lon, Double.MAX_VALUE).get(0);
	}

	/** Whether (lat, lon) lies inside a ring of [lon, lat] corners (even-odd rule). */
	public static boolean inside(double lat, double lon, double[][] ring) {
		boolean in = false;
		for (int i = 0, j = ring.length - 1; i < ring.length; j = i++)
			if ((ring[i][1] > lat) != (ring[j][1] > lat)
					&& lon < (ring[j][0] - ring[i][0]) * (lat - ring[i][1]) / (ring[j][1] - ring[i][1]) + ring[i][0])
				in = !in;
		return in;
	}

	/** Whether (lat, lon) lies in the box; a box whose west edge is east of its east edge spans 180°. */
	public static boolean inBox(double lat, double lon, double west, double east, double north, double south) {
		return lat <= north && lat >= south && (west <= east ? lon >= west && lon <= east : lon >= west || lon <= east);
	}

	/** The point km away from (lat, lon) on the bearing (degrees from north): {lat, lon}. */
	public static double[] move(double lat, double lon, double bearing, double km) {
		double d = km / 6371, b = Math.toRadians(bearing), p1 = Math.toRadians(lat);
		double p2 = Math.asin(Math.sin(p1) * Math.cos(d) + Math.cos(p1) * Math.sin(d) * Math.cos(b));
		double l = Math.toRadians(lon) + Math.atan2(Math.sin(b) * Math.sin(d) * Math.cos(p1), Math.cos(d) - Math.sin(p1) * Math.sin(p2));
		return new double[] { Math.toDegrees(p2), (Math.toDegrees(l) + 540) % 360 - 180 };
	}

	/** The initial bearing (degrees from north) from the first point to the second. */
	public static double bearing(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
		double b = Math.atan2(Math.sin(dl) * Math.cos(p2), Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl));
		return (Math.toDegrees(b) + 360) % 360;
	}

	/** A computed report: its id, its place and its JSON object. */
	public static final class Report extends Point {
		public final String id;
		public final Map<String, Object> json;

		public Report(String id, double lat, double lon, Map<String, Object> json) {
			this.id = id;
			this.lat = lat;
			this.lon = lon;
			this.json = json;
		}
	}

	/** The API's date-time text, yyyy-MM-ddTHH:mm:ssZ in UTC. */
	public static String time(Instant t) {
		return t.truncatedTo(ChronoUnit.SECONDS).toString();
	}
}
