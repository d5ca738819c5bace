/*
 * Calls BaronWebConnector against the local server the way the app does. Covered are key issuing
 * and revoking, signed GETs decoded into BaronTextProducts types, and account calls with POST, PUT
 * and DELETE. Also covered are a streamed upload with progress, and the failures when there is no
 * key or the answer cannot be decoded. Each test gets its own connector from StandInConnector, so
 * keys and accounts are not shared between tests.
 */
package com.bradanor.webapi;

import static com.bradanor.webapi.BaronWebConnector.Method.DELETE;
import static com.bradanor.webapi.BaronWebConnector.Method.POST;
import static com.bradanor.webapi.BaronWebConnector.Method.PUT;
import static com.bradanor.webapi.BaronWebConnector.TargetServer.ALERTS;
import static com.bradanor.webapi.BaronWebConnector.TargetServer.MOBILE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bradanor.webapi.BaronTextProducts.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebApiClientTest {
	/**
	 * Formats with Locale.US so the coordinates always use a dot and six decimals, whatever the
	 * default locale.
	 */
	private static String nearestStation(BaronWebConnector c, double lat, double lon) throws Exception {
		return c.fetchJson("reports/metar/nearest.json", String.format(Locale.US,
				"lat=%.6f&lon=%.6f&within_radius=100&max_age=70", lat, lon), Metar.class).metars.data.station.id;
	}

	@Test
	public void keystoreIssuesKeysThatSignRequestsUntilRevoked() throws Exception {
		BaronWebConnector.Auth[] current = new BaronWebConnector.Auth[1];
		BaronWebConnector c = StandInConnector.connect(() -> current[0]);
		// Each initAuth call gets a fresh key. The store is consulted only when a request is
		// signed, so current[0] can be set afterwards.
		BaronWebConnector.Auth first = c.initAuth(), second = c.initAuth();
		assertNotEquals(first.appKey, second.appKey);
		// A wrong open secret yields a null Auth rather than an exception.
		assertNull(new BaronWebConnector(null, StandInConnector.details("wrong"), (l, t) -> { }).initAuth());

		current[0] = first;
		assertEquals("KHSV", nearestStation(c, 34.64, -86.77));
		StandInServer.revokeKey(first.appKey);
		// Once revoked, the same key is refused, and the exception names that key, which lets the
		// caller tell a dead key from other errors.
		BaronWebConnector.RequestFailedException e = assertThrows(BaronWebConnector.RequestFailedException.class,
				() -> nearestStation(c, 34.64, -86.77));
		assertTrue(e.invalidAccessKey());
		assertEquals(first.appKey, e.getAccessKey());
		// With the store swapped, the next request is signed with the second key and succeeds.
		c.setAuthStore(() -> second);
		assertEquals("KDEN", nearestStation(c, 39.74, -104.99));
	}

	@Test
	public void signedGetsAreAnsweredFromTheirQuery() throws Exception {
		BaronWebConnector c = StandInConnector.signedIn();
		// Three stations lie within radius 60, the first being the one at the point itself. A
		// field missing from the answer stays null.
		Metar.Report[] near = c.fetchJson("reports/metar/radius.json", "lat=34.640000&lon=-86.770000&radius=60", MetarList.class).metars.data;
		assertEquals(3, near.length);
		assertEquals("KHSV", near[0].station.id);
		assertEquals("KMDQ", near[2].station.id);
		assertNull(near[2].weather_code);

		NDFDHourly.Report hour = c.fetchJson("reports/ndfd/hourly.json", "lat=39.74&lon=-104.99&utc=2024-01-15T18:40:00Z", NDFDHourly.class).ndfd_hourly.data;
		// A request at 18:40 is answered with the hour that starts at 18:00.
		assertEquals("2024-01-15T18:00:00Z", hour.valid_begin.toString());
		assertEquals("C", hour.temperature.units);

		String denver = "reports/utcoffset/datetime.json";
		// The same place gives -0700 for a winter time and -0600 for a summer time, so the offset
		// follows the utc parameter.
		assertEquals("-0700", c.fetchJson(denver, "lat=39.74&lon=-104.99&utc=2024-01-15T18:00:00Z", UTCOffsetResult.class).utc_offset.data.utc_offset);
		UTCOffsetResult.Report july = c.fetchJson(denver, "lat=39.74&lon=-104.99&utc=2024-07-15T18:00:00Z", UTCOffsetResult.class).utc_offset.data;
		assertEquals("-0600", july.utc_offset);
		assertEquals("America/Denver", july.zoneinfo_name);

		GeocodeLookupResult.Entry place = c.fetchJson("reports/geocode/address.json", "location="
				+ URLEncoder.encode("200 Governors Drive, Huntsville, AL", "UTF-8"), GeocodeLookupResult.class).geocode.data[0];
		assertEquals("200 Governors Drive", place.street);
		assertEquals(-86.6028, place.coordinates[0], 1e-6);
	}

	@Test
	public void saftnetAccountKeepsWhatEachCallSets() throws Exception {
		BaronWebConnector c = StandInConnector.signedIn();
		SaftnetAccountRequest ask = new SaftnetAccountRequest();
		ask.platform = "C2DM";
		ask.lat = 34.70;
		ask.lon = -86.60;
		SaftnetAccountInfo made = c.fetchJson("saftnet/accounts", ask, SaftnetAccountInfo.class, MOBILE, POST);
		String account = "saftnet/accounts/" + made.saftnetId;

		SaftnetAlertFlags flags = new SaftnetAlertFlags();
		// Turns on two alert flags with one chained assignment.
		flags.tw = flags.tsw = 1;
		c.fetchBlob(account, flags, MOBILE, PUT);
		SaftnetLocationUpdate moore = new SaftnetLocationUpdate();
		moore.lat = 35.34;
		moore.lon = -97.49;
		c.fetchBlob(account + "/locations/home", moore, MOBILE, PUT);
		// Deleting the mobile place leaves only home in the list read back.
		c.fetchBlob(account + "/locations/mobile", "", MOBILE, DELETE);
		SaftnetLocationEntry[] places = c.fetchJson(account + "/locations", "", SaftnetLocationEntry[].class, MOBILE);
		assertEquals(1, places.length);
		assertEquals("home", places[0].location);
		// The notice id from account creation lists one notice, which the status PUT below clears.
		AlertMessage[] notices = c.fetchJson("notices/" + made.noticeId + "/", "", AlertMessage[].class, ALERTS);
		assertEquals(1, notices.length);
		assertEquals("SV.W", notices[0].alert.code);

		// A ping answers with an empty body.
		assertEquals(0, c.fetchBlob(account + "/ping", "", MOBILE, PUT).length);
		// Default status flags switch the account off, so active and ffw read 0 afterwards.
		c.fetchBlob(account + "/status", new SaftnetStatusFlags(), MOBILE, PUT);
		SaftnetAccountInfo now = c.fetchJson(account, "", SaftnetAccountInfo.class, MOBILE);
		assertEquals(0, now.active);
		assertEquals(0, now.ffw);
		assertEquals(0, c.fetchJson("notices/" + made.noticeId + "/", "", AlertMessage[].class, ALERTS).length);
		// Pinging an account id other than the one made here fails with error code 400002.
		assertEquals(400002, assertThrows(BaronWebConnector.RequestFailedException.class,
				() -> c.fetchBlob("saftnet/accounts/1/ping", "", MOBILE, PUT)).getErrorCode());
	}

	@Test
	public void photoUploadReportsProgressAndIsStored() throws Exception {
		BaronWebConnector c = StandInConnector.signedIn();
		byte[] photo = new byte[5000];
		// A fixed seed gives the same 5000 bytes on every run.
		new Random(1).nextBytes(photo);
		File file = File.createTempFile("photo", ".jpg");
		Files.write(file.toPath(), photo);
		UploadInfo info = new UploadInfo();
		info.name = "hail.jpg";
		info.author = new UploadInfo.Author("Ann", "ann@example.org");
		BaronWebConnector.Request r = new BaronWebConnector.Request("ugc/upload/photos");
		r.setServer(BaronWebConnector.TargetServer.UGC);
		r.setMethod(POST);
		r.setParams(info);
		r.setContentType("image/jpeg");
		// Holds the last done and total values that the progress callback saw.
		long[] sent = new long[2];
		r.setProgressListener((done, total) -> { sent[0] = done; sent[1] = total; });
		UploadResult.StoredObject stored;
		try (FileInputStream in = new FileInputStream(file)) {
			r.setStream(in);
			stored = c.fetchJson(r, UploadResult.class).object;
		}
		assertEquals("photos", stored.bucket);
		assertEquals("hail.jpg", stored.name);
		assertEquals(photo.length, stored.content.original.size);
		assertEquals(sent[1], sent[0]);
		// Progress ends at its total, and that total counts more than the photo's 5000 bytes.
		assertTrue(sent[1] > photo.length);
		// The stored copy, downloaded from its URL, must equal the uploaded bytes.
		assertArrayEquals(photo, new URL(stored.content.original.url).openStream().readAllBytes());
	}

	@Test
	public void noKeyOrAnUnreadableAnswerFailsTheCall() throws Exception {
		BaronWebConnector c = StandInConnector.connect(() -> null);
		assertEquals("Could not get authentication token", assertThrows(IOException.class,
				() -> nearestStation(c, 34.64, -86.77)).getMessage());
		BaronWebConnector.Auth auth = c.initAuth();
		c.setAuthStore(() -> auth);
		// nearest.json answers with one report, not the list MetarList expects, so decoding fails
		// and comes back as this IOException.
		assertEquals("Unknown error", assertThrows(IOException.class, () -> c.fetchJson("reports/metar/nearest.json",
				"lat=34.64&lon=-86.77", MetarList.class)).getMessage());
	}
}
