/*
 * Sends push messages through CoreApi and reads them back from the app's message list to check
 * what was stored: the text, which platforms were marked as sent, and the extra Params. The send
 * tests compare the count reported in StringParam1 with the devices targeted. The listing tests
 * rely on GetAllPushMessages putting the newest message first. WELCOME is the id of a seeded
 * message, and FLORENCE_ANDROID is a seeded device id that DevicesTest also uses.
 */
package com.ralrario;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Sending, listing and deleting push messages. */
public class PushMessagesTest extends StubTest {
	private static final String WELCOME = "jS0oE8PtHcVerde_635381772129500000";
	private static final String FLORENCE_ANDROID = "jS0oE8PtHcVerde_7a6ff0f023039299";

	@Test
	public void sendPushMessageIsListedWithItsParams() throws Exception {
		// Only Windows Phone devices tagged Libra are targeted, and one device is expected to be
		// reached. The tag set and the Params map travel as JSON, as RalrarioUtilTest checks.
		JSONObject sent = api().SendPushMessage(params("Message", "To Libra on WP", "Push", "True", "SendWP", "True",
				"Tags", new HashSet<String>(asList("Libra")), "Params", params("Param1", "index.html")));

		assertEquals("1", sent.getString("StringParam1"));
		// IncludeParams True is what puts the Params object on each listed message.
		JSONObject newest = api().GetAllPushMessages(params("IncludeParams", "True")).getJSONObject(0);
		assertEquals("To Libra on WP", newest.getString("Message"));
		assertTrue(newest.getBoolean("SentToMPNS"));
		assertEquals("index.html", newest.getJSONObject("Params").getString("Param1"));
	}

	@Test
	public void platformsLeftOutAreNotReached() throws Exception {
		HashMap<String, Object> params = params("Message", "Android only", "SendAndroid", "True");
		JSONObject sent = api().SendPushMessage(params);

		// Platform flags the caller left out are written back into the caller's map as the string
		// False.
		assertEquals(asList("False", "False", "False"), asList(params.get("SendIOS"), params.get("SendWP"), params.get("SendBB")));
		assertEquals("1", sent.getString("StringParam1"));
		JSONObject newest = api().GetAllPushMessages(params()).getJSONObject(0);
		assertTrue(newest.getBoolean("SentToGCM"));
		// Only the Android flag is set on the stored message.
		assertFalse(newest.getBoolean("SentToAPNS") || newest.getBoolean("SentToMPNS") || newest.getBoolean("SentToBPNS"));
	}

	@Test
	public void sendPushMessageByDeviceIsListedForThatDevice() throws Exception {
		// Quotes, percent signs, ampersands, equals signs and non-ASCII letters must survive form
		// encoding and come back unchanged.
		String special = "Special chars:  '%1234567890\"!\u00a3$%&/()=?^\u00e9\u00e8@#\u00b0\u00a7\u00f9-,'";
		JSONObject sent = api().SendPushMessageByDevice(params("Message", "To one device", "Badge", "2", "Push", "True",
				"Devices", new HashSet<String>(asList(FLORENCE_ANDROID)), "Params", params("Param5", special)));

		assertFalse(sent.getBoolean("Error"));
		JSONArray messages = api().GetPushMessagesByDevice(params("DeviceId", FLORENCE_ANDROID, "IncludeParams", "True"));
		// The new message comes first, ahead of the two seeded messages already sent to this
		// device.
		assertEquals(asList("To one device", "Welcome to all Libra", "Virgo of the week"), column(messages, "Message"));
		assertEquals(special, messages.getJSONObject(0).getJSONObject("Params").getString("Param5"));
	}

	@Test
	public void getPushMessagesSelectsByTypeAndDate() throws Exception {
		// Both seeded messages to Android were sent; only one after 2014-06-06.
		JSONArray messages = api().GetPushMessages(params("DeviceType", "2", "LastPositionDate", new Date(1402012800000L)));

		// DeviceType 2 selects messages sent to Android, and the date filter keeps only the later
		// of the two.
		assertEquals(asList(WELCOME), column(messages, "PushMessageId"));
	}

	@Test
	public void deletePushMessageRemovesIt() throws Exception {
		assertFalse(api().DeletePushMessage(params("PushMessageId", WELCOME)).getBoolean("Error"));

		// Deleting the same id again reports Error true instead of throwing.
		assertTrue(api().DeletePushMessage(params("PushMessageId", WELCOME)).getBoolean("Error"));
		assertFalse(column(api().GetAllPushMessages(params()), "PushMessageId").contains(WELCOME));
	}
}
