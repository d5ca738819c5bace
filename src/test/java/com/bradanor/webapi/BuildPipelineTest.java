/*
 * Checks that BaronTextProducts.gson decodes a nested metar document, including the time into an
 * XmlDate that prints back the same text, and that app string resources resolve under Robolectric.
 */
package com.bradanor.webapi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildPipelineTest {
	@Test
	public void decodesAModelWithTheClientsGsonAndReadsAResource() throws Exception {
		String json = "{\"metars\":{\"data\":{\"issuetime\":\"2014-05-18T06:35:00Z\","
				+ "\"station\":{\"id\":\"KHSV\",\"coordinates\":[-86.77,34.64]},"
				+ "\"temperature\":{\"value\":21.5,\"units\":\"C\"}}}}";
		BaronTextProducts.Metar metar = BaronTextProducts.gson.fromJson(json, BaronTextProducts.Metar.class);

		assertEquals("KHSV", metar.metars.data.station.id);
		assertEquals(21.5f, metar.metars.data.temperature.value, 0f);
		// The decoded time must equal a directly parsed XmlDate and must format back to the exact
		// input text.
		assertEquals(new BaronTextProducts.XmlDate("2014-05-18T06:35:00Z").getTime(), metar.metars.data.issuetime.getTime());
		assertEquals("2014-05-18T06:35:00Z", metar.metars.data.issuetime.toString());

		assertEquals(RuntimeEnvironment.getApplication().getString(com.lanvira.wx.R.string.app_name),
				RuntimeEnvironment.getApplication().getString(2131165218));
	}
}
