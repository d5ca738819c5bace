// Local stand-in for the weather services: the stand-in server's weather, computed for any station
// and moment from each station's baseline in data/stations.json (daily cycle, day-to-day swings,
// the sun's position), and written in the report shapes of the web API.
package standin.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Weather {
	/** A reporting station and its baseline: yearly mean temperature, daily range, dew point (C), wind
	 * (mph, degrees), pressure (mb), visibility (mi), cloud cover and chance of rain (%); lag is how
	 * late its reports come (minutes), wx false for a station that reports no weather. */
	public static class Station extends Data.Point {
		public String id, name;
		public int priority = 1, lag;
		public double elev, t, range, td, wind, dir, pres, vis, cloud, pop;
		public boolean wx = true;
	}

	/** A weather code and the least chance of rain / cloud cover and the temperatures it needs. */
	static class Code {
		String value, text;
		double pop, cloud, tmin = -99, tmax = 99;
	}

	public static final List<Station> STATIONS = Data.list("stations.json", Station[].class);
	static final List<Code> CODES = Data.list("weather_codes.json", Code[].class);

	/** The weather at one place and moment. */
	public static final class State {
		public double temp, dew, rh, wind, gust, dir, pres, vis, cloud, pop;
		public boolean day;
		public Code code;
	}

	private Weather() {
	}

	private static double wave(double x, double period, double phase) {
		return Math.sin(2 * Math.PI * x / period + phase);
	}

	public static State at(Station s, Instant t) {
		double hours = t.getEpochSecond() / 3600.0, localHour = ((hours + s.lon / 15) % 24 + 24) % 24;
		double day = hours / 24 + s.lon / 360, front = wave(day, 4.7, s.lon / 7);
		// Coldest in mid-January, with a swing that grows with latitude.
		double season = -Math.cos(2 * Math.PI * (hours / 24 - 14) / 365.2425) * (0.35 * Math.abs(s.lat) - 3);
		State w = new State();
		w.temp = s.t + season + s.range / 2 * Math.cos(2 * Math.PI * (localHour - 15) / 24) + 3 * wave(day, 6.3, s.lat);
		w.dew = Math.min(w.temp, s.td + 0.7 * season + 2 * wave(day, 5.1, s.lat));
		w.rh = 100 * Math.exp(17.625 * w.dew / (243.04 + w.dew)) / Math.exp(17.625 * w.temp / (243.04 + w.temp));
		w.wind = Math.max(0, s.wind * (0.75 + 0.35 * Math.sin(2 * Math.PI * (localHour - 8) / 24)));
		w.gust = w.wind >= 15 ? w.wind * 1.35 : 0;
		w.dir = ((s.dir + 40 * wave(day, 3.9, 0)) % 360 + 360) % 360;
		w.cloud = Math.max(0, Math.min(100, s.cloud + 30 * front));
		w.pop = Math.round(Math.max(0, Math.min(100, s.pop + 35 * front)) / 10) * 10;
		w.pres = s.pres - 6 * front;
		w.vis = w.pop >= 50 ? Math.min(s.vis, 4) : s.vis;
		w.day = sunElevation(s.lat, s.lon, t) > 0;
		for (Code c : CODES)
			if (w.pop >= c.pop && w.cloud >= c.cloud && w.temp >= c.tmin && w.temp <= c.tmax) {
				w.code = c;
				break;
			}
		return w;
	}

	/** The time of the station's latest report at `now`: each hour at :53, lag minutes late. */
	public static Instant issued(Station s, Instant now) {
		Instant t = now.minus(s.lag, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.HOURS).plus(53, ChronoUnit.MINUTES);
		return t.isAfter(now.minus(s.lag, ChronoUnit.MINUTES)) ? t.minus(1, ChronoUnit.HOURS) : t;
	}

	// ---- the sun (declination by day of year, no equation of time) ----

	private static double declination(LocalDate d) {
		return Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + d.getDayOfYear()) / 365);
	}

	public static double sunElevation(double lat, double lon, Instant t) {
		ZonedDateTime u = t.atZone(ZoneOffset.UTC);
		double hourAngle = Math.toRadians(15 * (u.getHour() + u.getMinute() / 60.0 + lon / 15 - 12));
		double phi = Math.toRadians(lat), dec = declination(u.toLocalDate());
		return Math.toDegrees(Math.asin(Math.sin(phi) * Math.sin(dec) + Math.cos(phi) * Math.cos(dec) * Math.cos(hourAngle)));
	}

	/** Sunrise and sunset (UTC) on a date at a place. */
	public static Instant[] sun(double lat, double lon, LocalDate d) {
		double phi = Math.toRadians(lat), dec = declination(d);
		double cos = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(dec)) / (Math.cos(phi) * Math.cos(dec));
		double half = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15, noon = 12 - lon / 15;
		Instant midnight = d.atStartOfDay(ZoneOffset.UTC).toInstant();
		return new Instant[] { midnight.plusSeconds(Math.round((noon - half) * 3600)), midnight.plusSeconds(Math.round((noon + half) * 3600)) };
	}

	// ---- report shapes ----

	/** {value, units, dew_point[, heat_index][, wind_chill]} in C; both indexes only where they apply. */
	public static Map<String, Object> temperature(State w) {
		Map<String, Object> m = Data.val(w.temp, "C");
		m.put("dew_point", Data.round(w.dew));
		if (w.temp >= 27 && w.rh >= 40) {
			double f = w.temp * 9 / 5 + 32, r = w.rh;
			double hi = -42.379 + 2.04901523 * f + 10.14333127 * r - .22475541 * f * r - .00683783 * f * f
					- .05481717 * r * r + .00122874 * f * f * r + .00085282 * f * r * r - .00000199 * f * f * r * r;
			m.put("heat_index", Data.round((hi - 32) * 5 / 9));
		}
		if (w.temp <= 10 && w.wind > 3) {
			double v = Math.pow(w.wind * 1.609, 0.16);
			m.put("wind_chill", Data.round(13.12 + 0.6215 * w.temp - 11.37 * v + 0.3965 * w.temp * v));
		}
		return m;
	}

	public static Map<String, Object> wind(State w) {
		return Data.obj("speed", Data.round(w.wind), "gust", Data.round(w.gust), "dir", (int) Math.round(w.dir),
				"speed_units", "mph", "dir_units", "degrees");
	}

	public static Map<String, Object> code(State w) {
		return Data.obj("text", w.code.text, "value", w.code.value);
	}

	static String sky(double cloud) {
		return cloud < 10 ? "CLR" : cloud < 40 ? "FEW050" : cloud < 60 ? "SCT040" : cloud < 85 ? "BKN030" : "OVC020";
	}

	/** The station's latest METAR report at `now` (the metars.data object). */
	public static Map<String, Object> metar(Station s, Instant now) {
		Instant t = issued(s, now);
		State w = at(s, t);
		ZonedDateTime u = t.atZone(ZoneOffset.UTC);
		String raw = String.format(Locale.US, "METAR %s %02d%02d%02dZ %03d%02d%sKT %sSM %s %s/%s A%04d", s.id,
				u.getDayOfMonth(), u.getHour(), u.getMinute(), Math.round(w.dir / 10) * 10 % 360, Math.round(w.wind * 0.869),
				w.gust > 0 ? "G" + Math.round(w.gust * 0.869) : "", Math.round(w.vis), sky(w.cloud),
				metarTemp(w.temp), metarTemp(w.dew), Math.round(w.pres * 2.953));
		Map<String, Object> station = Data.obj("id", s.id, "name", s.name, "priority", s.priority,
				"coordinates", new double[] { s.lon, s.lat }, "elev", Data.val(s.elev, "m"));
		return Data.obj("issuetime", Data.time(t), "station", station, "daylight", w.day,
				"visibility", Data.val(w.vis, "mi"), "relative_humidity", Data.val(w.rh, "%"), "wind", wind(w),
				"weather_code", s.wx ? code(w) : null, "temperature", temperature(w),
				"pressure", Data.val(w.pres, "mb"), "raw_metar", raw);
	}

	private static String metarTemp(double c) {
		long r = Math.round(c);
		return (r < 0 ? "M" : "") + String.format(Locale.US, "%02d", Math.abs(r));
	}

	/** The hourly forecast for the hour holding `t` (the ndfd_hourly.data object). */
	public static Map<String, Object> hourly(Station s, double lat, double lon, Instant t) {
		Instant begin = t.truncatedTo(ChronoUnit.HOURS);
		State w = at(s, begin.plus(30, ChronoUnit.MINUTES));
		return Data.obj("valid_begin", Data.time(begin), "valid_end", Data.time(begin.plus(1, ChronoUnit.HOURS)),
				"daylight", sunElevation(lat, lon, begin.plus(30, ChronoUnit.MINUTES)) > 0,
				"temperature", temperature(w), "relative_humidity", Data.val(w.rh, "%"), "wind", wind(w),
				"precipitation", Data.obj("probability", Data.val(w.pop, "%")),
				"cloud_cover", cloud(w), "weather_code", code(w));
	}

	private static Map<String, Object> cloud(State w) {
		Map<String, Object> m = Data.val(w.cloud, "%");
		m.put("text", w.cloud < 10 ? "Clear" : w.cloud < 40 ? "Few clouds" : w.cloud < 60 ? "Scattered clouds"
				: w.cloud < 85 ? "Broken clouds" : "Overcast");
		return m;
	}

	/**
	 * The day's forecast (the *_basic.data object) for a local date: daytime 06-18 and nighttime
	 * 18-06 local solar time, each summed up from its hours, plus the sun and the day's extremes.
	 */
	public static Map<String, Object> daily(Station s, double lat, double lon, LocalDate d) {
		Instant start = d.atStartOfDay(ZoneOffset.UTC).toInstant().minusSeconds(Math.round(lon / 15 * 3600)).plus(6, ChronoUnit.HOURS);
		Map<String, Object> day = part(s, start, true), night = part(s, start.plus(12, ChronoUnit.HOURS), false);
		Instant[] sun = sun(lat, lon, d), before = sun(lat, lon, d.minusDays(1));
		long length = sun[1].getEpochSecond() - sun[0].getEpochSecond();
		long diff = length - (before[1].getEpochSecond() - before[0].getEpochSecond());
		return Data.obj("sun", Data.obj("sunrise", Data.time(sun[0]), "sunset", Data.time(sun[1]),
				"day_length_diff", diff, "day_length", Data.obj("hour", length / 3600, "minutes", length % 3600 / 60)),
				"daytime", day, "nighttime", night,
				"temperature", Data.obj("units", "C", "min", ((Map<?, ?>) night.get("temperature")).get("value"),
						"max", ((Map<?, ?>) day.get("temperature")).get("value")));
	}

	/** Twelve hours from `start` summed up: the highest (day) or lowest (night) temperature, the
	 * largest chance of rain and wind, the mean humidity and cloud cover. */
	private static Map<String, Object> part(Station s, Instant start, boolean day) {
		State sum = at(s, start), worst = sum;
		double rh = 0, cloud = 0;
		for (int h = 0; h < 12; h++) {
			State w = at(s, start.plus(h, ChronoUnit.HOURS));
			if (day ? w.temp > sum.temp : w.temp < sum.temp)
				sum = w;
			if (w.pop > worst.pop || w.wind > worst.wind && w.pop == worst.pop)
				worst = w;
			rh += w.rh / 12;
			cloud += w.cloud / 12;
		}
		State w = at(s, start);
		w.temp = sum.temp;
		w.dew = sum.dew;
		w.rh = rh;
		w.cloud = cloud;
		w.wind = worst.wind;
		w.gust = worst.gust;
		w.dir = worst.dir;
		w.pop = worst.pop;
		w.code = worst.code;
		double liquid = w.pop >= 30 ? Math.pow(w.pop / 100, 2) * 0.8 : 0;
		return Data.obj("temperature", temperature(w), "relative_humidity", Data.val(w.rh, "%"), "wind", wind(w),
				"precipitation", Data.obj("accumulation", Data.obj("liquid", Math.round(liquid * 100) / 100.0, "units", "in"),
						"probability", Data.val(w.pop, "%")),
				"cloud_cover", cloud(w), "weather_code", code(w));
	}
}
