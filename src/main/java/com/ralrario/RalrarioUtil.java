/*
 * Static helpers for the API client: a process-wide time zone for parsing service dates,
 * conversion of the service's numeric date text into a Date shifted into that zone, and form
 * encoding of parameter maps for POST bodies.
 */
package com.ralrario;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class RalrarioUtil {
	/**
	 * Shared by all callers and threads. The first GetTimeZone sets it to the JVM default unless
	 * SetTimeZone ran first.
	 */
	private static TimeZone _tz = null;

	public static TimeZone GetTimeZone() {
		if (_tz == null)
			_tz = TimeZone.getDefault();
		return _tz;
	}

	public static void SetTimeZone(String tz) {
		// An unknown ID yields GMT rather than an error.
		_tz = TimeZone.getTimeZone(tz);
	}

	/**
	 * Shifts the instant by the difference between the zone offsets, with daylight time judged at
	 * the given instant for both zones. Example: UTC to a zone at +02:00 adds 7,200,000 ms, so the
	 * Date's UTC fields read as the wall-clock time in toTZ.
	 */
	private static Date convertTimeZone(Date date, TimeZone fromTZ, TimeZone toTZ) {
		long fromTZDst = 0;
		if (fromTZ.inDaylightTime(date)) {
			fromTZDst = fromTZ.getDSTSavings();
		}
		long fromTZOffset = fromTZ.getRawOffset() + fromTZDst;

		long toTZDst = 0;
		if (toTZ.inDaylightTime(date)) {
			toTZDst = toTZ.getDSTSavings();
		}
		long toTZOffset = toTZ.getRawOffset() + toTZDst;

		return new Date(date.getTime() + (toTZOffset - fromTZOffset));
	}

	public static Date ParseDate(String date) {
		return ParseDate(date, GetTimeZone());
	}

	public static Date ParseDate(String date, TimeZone toTZ) {
		// The first number is kept with its sign, so "/Date(1700000000000+0200)/" becomes
		// 1700000000000 ms, UTC; the offset after it only names the writer's zone.
		date = date.replaceAll("^[^0-9-]*(-?[0-9]*).*$", "$1");
		Date result = null;
		// Text with no digits reduces to an empty string and gives null. A lone "-" fails
		// parseLong, prints a message and also gives null.
		if (!date.isEmpty()) {
			try {
				Calendar mbCal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
				mbCal.setTimeInMillis(Long.parseLong(date));
				result = mbCal.getTime();
				result = convertTimeZone(result, TimeZone.getTimeZone("UTC"), toTZ);
			} catch (NumberFormatException e) {
				System.out.println("Date Conversion Error");
			}
		}
		return result;
	}

	public static String getQuery(HashMap<String, Object> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (String s : params.keySet()) {
			if (first)
				first = false;
			else
				result.append("&");

			Object val = params.get(s);
			result.append(URLEncoder.encode(s, "UTF-8"));
			result.append("=");

			String strvalue = "";
			// The checks use the exact class: a LinkedHashMap or an Integer goes to the Set branch
			// and throws ClassCastException, and a null value throws NullPointerException. Pairs
			// follow HashMap iteration order, not insertion order.
			if (val.getClass().equals(String.class))
				strvalue = val.toString();
			else if (val.getClass().equals(HashMap.class)) 
			{
				@SuppressWarnings("unchecked")
				HashMap<String, String> castedob = (HashMap<String, String>) val;
				// A nested map is sent as JSON object text, for example {"k":"v"}, then
				// URL-encoded.
				JSONObject jsonObject = new JSONObject(castedob);
				strvalue = jsonObject.toString();
			}
			else {
				//Set of string
				@SuppressWarnings("unchecked")
				Set<String> castedob = (Set<String>) val;
				JSONArray jsonArray = new JSONArray(castedob);
				strvalue=jsonArray.toString();
			}

			// URLEncoder encodes a space as "+" and all other reserved characters as %XX of their
			// UTF-8 bytes.
			result.append(URLEncoder.encode(strvalue, "UTF-8"));

		}

		return result.toString();
	}

}
