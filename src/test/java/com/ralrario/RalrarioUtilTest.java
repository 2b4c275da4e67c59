/*
 * Tests how RalrarioUtil parses the service's /Date(ms)/ strings and how it form-encodes parameter
 * maps. ParseDate returns the wall-clock time in the given zone, read as if it were UTC. The same
 * string therefore gives a larger value in a zone ahead of UTC, and the one-argument form uses the
 * zone set by SetTimeZone. getQuery is checked by splitting its output on & and =, URL-decoding
 * each value and parsing it as JSON.
 */
package com.ralrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class RalrarioUtilTest {

	@Test
	public void parseDateReadsTheServiceDateInTheZoneGiven() {
		// 2014-06-06 10:00 UTC; Rome is two hours ahead in summer, so its wall clock reads as UTC.
		long utc = 1402048800000L;
		assertEquals(utc, RalrarioUtil.ParseDate("/Date(" + utc + ")/", TimeZone.getTimeZone("UTC")).getTime());
		// Two hours ahead adds 2 × 3,600,000 ms to the expected value.
		assertEquals(utc + 2 * 3600000L,
				RalrarioUtil.ParseDate("/Date(" + utc + ")/", TimeZone.getTimeZone("Europe/Rome")).getTime());

		// SetTimeZone sets the zone that the one-argument ParseDate uses from then on.
		RalrarioUtil.SetTimeZone("Asia/Tokyo");
		assertEquals(utc + 9 * 3600000L, RalrarioUtil.ParseDate("/Date(" + utc + ")/").getTime());

		// An empty number inside /Date()/ gives null rather than an exception.
		assertNull(RalrarioUtil.ParseDate("/Date()/"));
	}

	@Test
	public void parseDateKeepsTheSignAndLeavesOutTheOffset() {
		// The milliseconds are UTC; "+0200" only names the zone the date was written in.
		assertEquals(1402048800000L,
				RalrarioUtil.ParseDate("/Date(1402048800000+0200)/", TimeZone.getTimeZone("UTC")).getTime());
		// A value before the epoch keeps its minus sign: one day back is -86,400,000 ms.
		assertEquals(-86400000L, RalrarioUtil.ParseDate("/Date(-86400000)/", TimeZone.getTimeZone("UTC")).getTime());
	}

	@Test
	public void getQuerySendsASetAsAJsonArrayAndAMapAsAJsonObject() throws Exception {
		String special = "Special chars:  '%1234567890\"!\u00a3$%&/()=?^\u00e9\u00e8@#\u00b0\u00a7\u00f9-,'";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("Tags", Collections.singleton("Libra"));
		params.put("Params", new HashMap<String, Object>(Collections.singletonMap("Param5", special)));

		HashMap<String, String> sent = new HashMap<String, String>();
		for (String pair : RalrarioUtil.getQuery(params).split("&")) {
			// Splitting on = is enough because each value is URL-encoded, so any = or & inside it
			// arrives as a percent escape.
			String[] keyValue = pair.split("=");
			sent.put(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
		}

		assertEquals("Libra", new JSONArray(sent.get("Tags")).getString(0));
		assertEquals(special, new JSONObject(sent.get("Params")).getString("Param5"));
	}
}
