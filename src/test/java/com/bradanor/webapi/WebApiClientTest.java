package com.bradanor.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebApiClientTest {
	private static String nearestStation(BaronWebConnector c, double lat, double lon) throws Exception {
		return c.fetchJson("reports/metar/nearest.json", String.format(java.util.Locale.US,
				"lat=%.6f&lon=%.6f&within_radius=100&max_age=70", lat, lon), BaronTextProducts.Metar.class).metars.data.station.id;
	}

	@Test
	public void keystoreIssuesKeysThatSignRequestsUntilRevoked() throws Exception {
		BaronWebConnector.Auth[] current = new BaronWebConnector.Auth[1];
		BaronWebConnector c = StandInConnector.connect(() -> current[0]);
		BaronWebConnector.Auth first = c.initAuth(), second = c.initAuth();
		assertNotEquals(first.appKey, second.appKey);
		assertNull(new BaronWebConnector(null, StandInConnector.details("wrong"), (l, t) -> { }).initAuth());

		current[0] = first;
		assertEquals("KHSV", nearestStation(c, 34.64, -86.77));
		StandInServer.revokeKey(first.appKey);
		try {
			nearestStation(c, 34.64, -86.77);
			fail();
		} catch (BaronWebConnector.RequestFailedException e) {
			assertTrue(e.invalidAccessKey());
			assertEquals(first.appKey, e.getAccessKey());
		}
		c.setAuthStore(() -> second);
		assertEquals("KDEN", nearestStation(c, 39.74, -104.99));
	}
}
