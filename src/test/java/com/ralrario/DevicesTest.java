/*
 * Exercises CoreApi's device calls against the seeded account. It covers filtering by type,
 * expiry, tags, a latitude/longitude box and last-position date, as well as paging, tag-filter
 * edits and deletion. Several tests also check what CoreApi does to the caller's parameter map.
 * Paging keys come back unchanged, while a full set of four corner coordinates is rewritten into
 * ParamM1 and the corner keys are removed. tagsOf reads a device's tags back through GetDevices,
 * so the tag test checks state that the server kept between calls.
 */
package com.ralrario;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Devices and tag filters. */
public class DevicesTest extends StubTest {
	/**
	 * Shared start of every seeded device id used below.
	 */
	private static final String PREFIX = "jS0oE8PtHcVerde_";
	private static final String VENICE_WP = PREFIX + "E57F63B1-E43F-48F0-8A08-149F7168A1DE";
	private static final String ROME_IOS = PREFIX + "05CD0C12-35A7-4123-8E9F-AA74FF418A18";
	private static final String MILAN_WP_EXPIRED = PREFIX + "0FDFED66-3CD6-4208-BAA1-90968D1AFA01";
	private static final String FLORENCE_ANDROID = PREFIX + "7a6ff0f023039299";
	private static final String NAPLES_WP = PREFIX + "3C9A51D2-7B1E-4F60-9D2A-55E0C8B41F07";
	private static final String PARIS_IOS = PREFIX + "9B2E6D44-0C3A-4E1B-8F57-D1A2B3C4E5F6";

	@Test
	public void getDevicesFiltersByTypeAndTags() throws Exception {
		// Expired True widens the search to include expired devices rather than restricting it to
		// them, so the expired device comes back next to a live one. VENICE_WP is left out because
		// its only seeded tag is Virgo, as tagFiltersChangeTheDevicesTags shows.
		JSONArray devices = api().GetDevices(params("DeviceType", "3", "Expired", "True", "Tags",
				new HashSet<String>(asList("Libra"))));

		assertEquals(new HashSet<Object>(asList(MILAN_WP_EXPIRED, NAPLES_WP)),
				new HashSet<Object>(column(devices, "DeviceId")));
	}

	@Test
	public void getDevicesWithNoArgumentsGivesTheFirstFiveLiveDevices() throws Exception {
		// Six of the app's seven devices are live.
		JSONArray devices = api().GetDevices();

		// No Limit is passed, yet only five of the six live devices come back, so the page size
		// comes from a Limit that CoreApi supplies on its own.
		assertEquals(5, devices.length());
		assertFalse(column(devices, "DeviceId").contains(MILAN_WP_EXPIRED));
	}

	@Test
	public void pagingKeepsTheCallersLimitAndOffset() throws Exception {
		// all holds every live device in server order, so Offset 1 with Limit 2 should give its
		// second and third entries.
		List<Object> all = column(api().GetDevices(params("Limit", "10")), "DeviceId");
		HashMap<String, Object> params = params("Limit", "2", "Offset", "1");

		JSONArray page = api().GetDevices(params);

		assertEquals(all.subList(1, 3), column(page, "DeviceId"));
		// CoreApi must hand back the caller's map with the caller's own paging values, not its
		// defaults.
		assertEquals("2", params.get("Limit"));
		assertEquals("1", params.get("Offset"));
	}

	@Test
	public void fourCornersSelectTheDevicesInsideTheBox() throws Exception {
		HashMap<String, Object> params = params("P1Latitude", "40.42163694648697", "P1Longitude",
				"10.299156188964844", "P2Latitude", "47.45030563100575", "P2Longitude", "15.368927001953125");

		JSONArray devices = api().GetDevices(params);

		assertEquals(new HashSet<Object>(asList(VENICE_WP, ROME_IOS, FLORENCE_ANDROID, NAPLES_WP)),
				new HashSet<Object>(column(devices, "DeviceId")));
		// The first corner becomes "lat|lon" under ParamM1, and the P1/P2 keys leave the caller's
		// map.
		assertEquals("40.42163694648697|10.299156188964844", params.get("ParamM1"));
		assertFalse(params.containsKey("P1Latitude"));
	}

	@Test
	public void threeCornersLeaveTheKeysAsTheyWere() throws Exception {
		HashMap<String, Object> params = params("Limit", "10", "P1Latitude", "40.42", "P1Longitude", "10.29",
				"P2Latitude", "47.45");

		JSONArray devices = api().GetDevices(params);

		// With P2Longitude missing no box is built and no position filter applies, so all six live
		// devices come back under Limit 10.
		assertEquals(6, devices.length());
		assertFalse(params.containsKey("ParamM1"));
		assertEquals("40.42", params.get("P1Latitude"));
	}

	@Test
	public void lastPositionDateGoesAsTicksAndSelectsTheLaterPositions() throws Exception {
		// 2014-06-06 00:00 UTC: four live devices were last seen after it, two before.
		JSONArray devices = api().GetDevices(params("LastPositionDate", new Date(1402012800000L)));

		// Only devices last seen after the given instant are expected. The two live devices seen
		// earlier drop out, and so does the expired one.
		assertEquals(new HashSet<Object>(asList(VENICE_WP, ROME_IOS, FLORENCE_ANDROID, PARIS_IOS)),
				new HashSet<Object>(column(devices, "DeviceId")));
	}

	@Test
	public void getAppTagFiltersListsTheTagsInUse() throws Exception {
		JSONArray tags = api().GetAppTagFilters(params());

		// The tags in use across the app's devices, in alphabetical order.
		assertEquals(asList("Libra", "Virgo"), tags.toList());
	}

	@Test
	public void tagFiltersChangeTheDevicesTags() throws Exception {
		CoreApi api = api();
		JSONObject added = api.AddTagFilter(params("DeviceId", VENICE_WP, "Tag", "Libra"));
		assertFalse(added.getBoolean("Error"));
		// An added tag goes after the tags the device already held.
		assertEquals(asList("Virgo", "Libra"), tagsOf(VENICE_WP));

		api.RemoveTagFilter(params("DeviceId", VENICE_WP, "Tag", "Virgo"));
		assertEquals(asList("Libra"), tagsOf(VENICE_WP));

		api.AddTagFilter(params("DeviceId", VENICE_WP, "Tag", "Virgo"));
		// Virgo is added back first so that CleanTagFilter has two tags to drop, which shows it
		// clears every tag and not just one.
		api.CleanTagFilter(params("DeviceId", VENICE_WP));
		assertEquals(Collections.emptyList(), tagsOf(VENICE_WP));
	}

	@Test
	public void deleteDevicesReportsTheCountRemoved() throws Exception {
		JSONObject result = api().DeleteDevices(params("Devices",
				new HashSet<String>(asList(ROME_IOS, MILAN_WP_EXPIRED, FLORENCE_ANDROID))));

		// The number removed comes back as a string in StringParam1. It counts the expired device
		// too.
		assertEquals("3", result.getString("StringParam1"));
		// Expired True with Limit 10 lists every remaining device: seven seeded less three deleted
		// leaves four.
		List<Object> left = column(api().GetDevices(params("Expired", "True", "Limit", "10")), "DeviceId");
		assertEquals(4, left.size());
		assertFalse(left.contains(ROME_IOS));
		assertTrue(left.contains(VENICE_WP));
	}

	/**
	 * Finds the device in a full listing and returns its Tags. An id that is not listed gives
	 * indexOf -1, and getJSONObject then throws JSONException.
	 */
	private List<Object> tagsOf(String deviceId) throws Exception {
		JSONArray devices = api().GetDevices(params("Limit", "10"));
		return devices.getJSONObject(column(devices, "DeviceId").indexOf(deviceId)).getJSONArray("Tags").toList();
	}
}
