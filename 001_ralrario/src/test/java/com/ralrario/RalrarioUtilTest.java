package com.ralrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.TimeZone;

import org.junit.Test;

public class RalrarioUtilTest {

	@Test
	public void parseDateReadsTheServiceDateInTheZoneGiven() {
		// 2014-06-06 10:00 UTC; Rome is two hours ahead in summer, so its wall clock reads as UTC.
		long utc = 1402048800000L;
		assertEquals(utc, RalrarioUtil.ParseDate("/Date(" + utc + ")/", TimeZone.getTimeZone("UTC")).getTime());
		assertEquals(utc + 2 * 3600000L,
				RalrarioUtil.ParseDate("/Date(" + utc + ")/", TimeZone.getTimeZone("Europe/Rome")).getTime());

		RalrarioUtil.SetTimeZone("Asia/Tokyo");
		assertEquals(utc + 9 * 3600000L, RalrarioUtil.ParseDate("/Date(" + utc + ")/").getTime());

		assertNull(RalrarioUtil.ParseDate("/Date()/"));
	}
}
