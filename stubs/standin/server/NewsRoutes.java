// Local stand-in for the weather services: the news host. It serves the app's news feeds (RSS 2.0
// with media thumbnails and video; conditional GET by ETag or Last-Modified, gzip when asked), the
// web pages that the UI config, Help, About and the privacy and terms links name, the feed items'
// pictures and the weather radio stream, all made from the server's own data: the alerts in force, the
// tropical storms and the stations' weather.
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/**
 * Serves RSS feeds, HTML pages, feed pictures and a WAV tone stream, all rebuilt from
 * Instant.now() on every request. news() makes one item for each alert whose end is still after
 * now, dates it at the alert's start hour and sorts the items newest first; videos() makes one
 * item for each active storm. feed() writes the items as RSS and sets the ETag from the hash of
 * the unzipped body and Last-Modified from the newest item. It answers 304 when If-None-Match
 * equals that ETag or, with no If-None-Match, when the newest item is not after If-Modified-Since;
 * otherwise it gzips the body if Accept-Encoding names gzip. The home page, the blog and the story
 * pages reuse these lists, so a story page exists only while its alert is in force. radio() writes
 * a 44-byte WAV header and then 8000 unsigned 8-bit samples a second, with the tone in each even
 * second for as many seconds as there are alerts in force.
 */
public final class NewsRoutes {
	private static final DateTimeFormatter RFC822 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
	/** The radio stream: 8-bit mono PCM at 8 kHz, this many seconds long. */
	static final int RATE = 8000, SECONDS = 30;

	/** One story of a feed. */
	static final class Item {
		String guid, title, link, html, category, thumbnail, video;
		Instant date;
	}

	private NewsRoutes() {
	}

	static void register() {
		Route.site("feeds/news.xml", c -> feed(c, "Weather news", news(c, Instant.now())));
		Route.site("feeds/video.xml", c -> feed(c, "Videos", videos(c, Instant.now())));
		// feeds/img/{id}.png: an item's picture, one colour that its id decides
		Route.site("feeds/img/*", c -> TileRoutes.png(160, 120, TileRoutes.color("news", c.part(0))));
		Route.site("www/index.html", c -> page("Lanvira Weather", home(c, Instant.now())));
		Route.site("www/blog.html", c -> page("Our blog", blog(videos(c, Instant.now()))));
		Route.site("www/news/*", c -> story(c));
		Route.site("privacy.html", c -> page("Privacy policy", "<p>The app sends this server the places you save and, while"
				+ " alerts are on, where you are, so that it can tell you of alerts there. Nothing else leaves your device.</p>"));
		Route.site("terms.html", c -> page("Terms of use", "<p>Forecasts and alerts are given as they are. In danger, follow"
				+ " your local authorities.</p><p>Photos that you send may be shown in the app with your name.</p>"));
		Route.site("help.html", c -> page("Help", "<p>Currents, Forecast, Maps, Alerts and News are in the menu. Save places"
				+ " with Find a place; turn alerts on under Alert settings to be told of alerts where you are.</p>"));
		Route.site("about.html", c -> page("About", "<p>Lanvira Weather: forecasts, maps, alerts and news.</p>"));
		Route.site("live-64", c -> radio(Instant.now()));
	}

	private static String host(Call c) {
		return "http://" + c.header("Host");
	}

	/** The alerts in force at t, newest first: one story each, with its picture and its page. */
	public static List<Item> news(Call c, Instant t) {
		List<Item> out = new ArrayList<>();
		for (WebApiRoutes.Alert a : WebApiRoutes.ALERTS) {
			Instant start = t.truncatedTo(ChronoUnit.HOURS).minus(a.since, ChronoUnit.HOURS), end = end(a, t);
			if (!end.isAfter(t))
				continue;
			double[] p = a.polygon[0];
			WebApiRoutes.City city = Data.nearest(WebApiRoutes.CITIES, p[1], p[0]);
			Item i = new Item();
			i.guid = a.id + "-" + start.getEpochSecond();
			i.title = a.type + " near " + city.city + ", " + city.state;
			i.link = host(c) + "/www/news/" + a.id + ".html";
			i.html = "<p>" + esc(a.text) + "</p><p>In effect until " + end.toString().substring(11, 16) + " UTC.</p>";
			i.category = a.code;
			i.thumbnail = host(c) + "/feeds/img/" + a.id + ".png";
			i.date = start;
			out.add(i);
		}
		out.sort((x, y) -> y.date.compareTo(x.date));
		return out;
	}

	/** When the alert's area, which runs from `since` hours before t's hour for `hours` hours, ends. */
	static Instant end(WebApiRoutes.Alert a, Instant t) {
		return t.truncatedTo(ChronoUnit.HOURS).plus(a.hours - a.since, ChronoUnit.HOURS);
	}

	/** The tropical storms still active at t: a video of each one's last advisory. */
	public static List<Item> videos(Call c, Instant t) {
		List<Item> out = new ArrayList<>();
		for (StormRoutes.Storm s : StormRoutes.storms(t, 0, true)) {
			double[] p = s.points[s.now];
			Instant advisory = StormRoutes.advisory(s, t);
			Item i = new Item();
			i.guid = s.name + "-" + advisory.getEpochSecond();
			i.title = StormRoutes.classification(p[2]).get("text") + " " + s.name;
			i.link = host(c) + "/www/blog.html#" + s.name;
			i.html = String.format(Locale.US, "<p>Winds %.0f kt, pressure %.0f mb, at %.1f, %.1f.</p>", p[2], p[3], p[1], p[0]);
			i.thumbnail = host(c) + "/feeds/img/" + s.name + ".png";
			i.video = host(c) + "/feeds/video/" + i.guid + ".mp4";
			i.date = advisory;
			out.add(i);
		}
		return out;
	}

	/**
	 * The feed as RSS 2.0. Its ETag is the body's hash and its Last-Modified its newest story, so
	 * a request that already holds either gets 304 until a story comes or goes.
	 */
	static Route.Reply feed(Call c, String title, List<Item> items) throws IOException {
		Instant newest = Instant.EPOCH;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>\n<title>" + title
				+ "</title><link>" + host(c) + "/www/index.html</link><description>" + title + " from Lanvira Weather</description>\n");
		for (Item i : items) {
			newest = i.date.isAfter(newest) ? i.date : newest;
			xml.append("<item><title>").append(esc(i.title)).append("</title><link>").append(i.link)
					.append("</link><guid isPermaLink=\"false\">").append(i.guid).append("</guid><pubDate>")
					.append(RFC822.format(i.date)).append("</pubDate>");
			if (i.category != null)
				xml.append("<category>").append(i.category).append("</category>");
			xml.append("<description>").append(esc(i.html)).append("</description>");
			if (i.video != null)
				xml.append("<media:content url=\"").append(i.video).append("\" type=\"video/mp4\" width=\"640\" height=\"360\"/>");
			xml.append("<media:thumbnail url=\"").append(i.thumbnail).append("\" width=\"160\" height=\"120\"/></item>\n");
		}
		byte[] body = xml.append("</channel></rss>\n").toString().getBytes(StandardCharsets.UTF_8);
		String etag = "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"", modified = RFC822.format(newest);
		c.exchange.getResponseHeaders().set("ETag", etag);
		c.exchange.getResponseHeaders().set("Last-Modified", modified);
		String match = c.header("If-None-Match"), since = c.header("If-Modified-Since");
		if (match != null ? match.equals(etag) : since != null && !newest.isAfter(parse(since)))
			return new Route.Reply(304, "application/rss+xml", new byte[0]);
		String accept = c.header("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream z = new GZIPOutputStream(zipped)) {
				z.write(body);
			}
			c.exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			body = zipped.toByteArray();
		}
		return new Route.Reply(200, "application/rss+xml; charset=utf-8", body);
	}

	private static Instant parse(String date) {
		try {
			return ZonedDateTime.parse(date, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant();
		} catch (RuntimeException e) {
			return Instant.EPOCH;
		}
	}

	static Route.Reply page(String title, String html) {
		return new Route.Reply(200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The home page: the weather now at the main stations and the news, with a link that opens the
	 * blog in the device's browser through the app's page bridge (window.android) where there is one.
	 */
	static String home(Call c, Instant t) {
		StringBuilder html = new StringBuilder("<h2>Weather now</h2><ul>");
		for (Weather.Station s : Weather.STATIONS)
			if (s.priority == 1) {
				Weather.State w = Weather.at(s, t);
				html.append(String.format(Locale.US, "<li>%s: %.0f°F, %s</li>", esc(s.name), w.temp * 9 / 5 + 32, w.code.text));
			}
		html.append("</ul><h2>News</h2><ul>");
		for (Item i : news(c, t))
			html.append("<li><a href=\"").append(i.link).append("\">").append(esc(i.title)).append("</a></li>");
		return html.append("</ul><p><a href=\"").append(host(c)).append("/www/blog.html\" onclick=\"if (window.android) {")
				.append(" android.launch(this.href); return false; }\">Our blog</a></p>").toString();
	}

	static String blog(List<Item> storms) {
		StringBuilder html = new StringBuilder("<h2>Tropical outlook</h2>");
		if (storms.isEmpty())
			html.append("<p>No tropical storms are active.</p>");
		for (Item i : storms)
			html.append("<h3 id=\"").append(i.guid.replaceAll("-.*", "")).append("\">").append(esc(i.title)).append("</h3>").append(i.html);
		return html.toString();
	}

	/** www/news/{id}.html: the story of an alert in force; 404 for any other. */
	static Route.Reply story(Call c) {
		for (Item i : news(c, Instant.now()))
			if (i.link.endsWith("/" + c.part(0)))
				return page(i.title, i.html);
		throw new Route.Fail(404, 404000, "No such story: " + c.part(0));
	}

	/**
	 * The weather radio: a WAV of SECONDS seconds that sounds the 1050 Hz alert tone, one second
	 * on and one off, once for each alert in force, and is quiet after that.
	 */
	static Route.Reply radio(Instant t) {
		int beeps = 0;
		for (WebApiRoutes.Alert a : WebApiRoutes.ALERTS)
			if (end(a, t).isAfter(t))
				beeps++;
		int n = RATE * SECONDS;
		ByteBuffer wav = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
				.putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
		for (int s = 0; s < n; s++) {
			int second = s / RATE;
			boolean tone = second % 2 == 0 && second / 2 < beeps;
			wav.put((byte) (128 + (tone ? Math.round(100 * Math.sin(2 * Math.PI * 1050 * s / RATE)) : 0)));
		}
		return new Route.Reply(200, "audio/wav", wav.array());
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
