/*
 * Wraps a remote push-message HTTP service: each public method names a service operation, fills in
 * default or reshaped parameters with the Fix helpers, and hands the map to graph or graphNoAppId.
 * graph adds the AppId to the map, and graphNoAppId insists on credentials before sendPosthttp
 * POSTs the map with a Basic Authorization header, form-encoded by RalrarioUtil.getQuery. Every
 * call returns null when the reply is not HTTP 200 or is an HTML page. Otherwise the list methods
 * return the "d" array, and the single-result methods return the object under "d" keyed by the
 * operation name. Parameter maps passed in are changed in place.
 */
package com.ralrario;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

import javax.xml.bind.DatatypeConverter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoreApi {
	private final String USER_AGENT = "ralrario-java-1.3.0";
	/**
	 * The base URL can be overridden with the ralrario.api.url system property, read when the
	 * instance is built; operation names with their query string are appended directly, so the
	 * value must end with a slash.
	 */
	private final String API_URL = System.getProperty("ralrario.api.url",
			"https://cloudapp.ralrario.com/ServiceAPIAuth/RalrarioAPI.svc/");

	/**
	 * When true, prints the URL, the encoded parameters, the status code and the full response
	 * body to standard output.
	 */
	public boolean EnableDebug = false;
	/**
	 * Starts true and is cleared the first time javax.xml.bind is missing, after which this
	 * instance goes straight to the reflection path.
	 */
	public boolean Binarysupport = true;

	public String AppId = "";
	/**
	 * Stays null with the one-argument constructor; every call then fails in graphNoAppId until
	 * the field is set.
	 */
	public Credentials credentials = null;

	public CoreApi(String AppId) {
		this.AppId = AppId;

	}

	public CoreApi(String AppId, Credentials credentials) {
		this.AppId = AppId;
		this.credentials = credentials;

	}

	/**
	 * Checks only credentials, so GetApps, which calls it directly, sends no AppId and works with
	 * an empty one.
	 */
	private JSONObject graphNoAppId(String method, HashMap<String, Object> params) throws Exception {
		if (credentials == null) {
			throw new IllegalArgumentException("credentials cannot be null.");
		}

		return sendPosthttp(method, params);
	}

	/**
	 * Rejects a null or empty AppId before any network work, then writes AppId into the caller's
	 * own map, replacing any AppId key already there.
	 */
	private JSONObject graph(String method, HashMap<String, Object> params) throws Exception {
		if (AppId == null || AppId.isEmpty()) {
			throw new IllegalArgumentException("AppId cannot be null.");
		}

		params.put("AppId", AppId);
		return graphNoAppId(method, params);
	}

	/**
	 * Returns the Base64 text of the "user:pass" string, using the platform default charset for
	 * the bytes: javax.xml.bind's, else android.util.Base64's, else java.util.Base64's.
	 */
	private String encodeBase64(String userpass) {
		if (EnableDebug)
			System.out.println("enter in encodeBase64");
		String result = "";
		if (Binarysupport) {
			if (EnableDebug)
				System.out.println("binarysupport true");
			try {
				result = DatatypeConverter.printBase64Binary(userpass.getBytes());
				if (EnableDebug)
					System.out.println("printBase64Binary working");
				return result;
			} catch (NoClassDefFoundError e) {
				System.out.println("NoClassDefFoundError doInBackground");
				// Clearing the flag before recursing makes the second call take the else branch,
				// so the recursion goes only one level deep.
				Binarysupport = false;
				return encodeBase64(userpass);
			} catch (Exception e) {
				System.out.println("printBase64Binary NOT working");
				return result;
			}

		} else {
			// Fall back to android.util.Base64, looked up by reflection
			try {
				if (EnableDebug)
					System.out.println("using android.util.Base64");
				ClassLoader classLoader = CoreApi.class.getClassLoader();
				// Loaded by name so the class compiles without Android; on a plain JVM this throws
				// ClassNotFoundException and control falls through to java.util.Base64.
				Class aClass = classLoader.loadClass("android.util.Base64");

				Method methodc = aClass.getMethod("encodeToString", byte[].class, int.class);

				// encodeToString is static, so the target is null; 0 is passed as the flags
				// argument.
				result = (String) methodc.invoke(null, userpass.getBytes(), 0);
				if (EnableDebug)
					System.out.println("android.util.Base64 WORKING");
				return result;

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} finally {
				System.out.println("android.util.Base64 NOT working");
			}
		}

		// No android.util.Base64 either, as on a JVM without javax.xml.bind
		return java.util.Base64.getEncoder().encodeToString(userpass.getBytes());

	}

	private JSONObject sendPosthttp(String method, HashMap<String, Object> params) throws Exception {

		// With the default base this gives, for example,
		// ".../RalrarioAPI.svc/GetAppsPost?$format=json".
		String url = API_URL + method;
		// Create URL object
		URL obj = new URL(url);
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();

		// Send post request
		String userpass = this.credentials.getUsername() + ":" + this.credentials.getPassword();
		// Example: username "a" and password "b" give "a:b", which encodes to "Basic YTpi".
		String basicAuth = "Basic " + encodeBase64(userpass);

		con.setRequestProperty("Authorization", basicAuth);

		con.setRequestMethod("POST");
		con.setRequestProperty("User-Agent", USER_AGENT);
		con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

		// Every value in the map must be a String, a HashMap or a Set, as getQuery requires.
		String urlParameters = RalrarioUtil.getQuery(params);

		// setDoOutput must come before getOutputStream. writeBytes keeps only the low byte of each
		// char, which is enough because URL-encoded text is ASCII.
		con.setDoOutput(true);
		DataOutputStream wr = new DataOutputStream(con.getOutputStream());
		wr.writeBytes(urlParameters);
		wr.flush();
		wr.close();

		// Reading the status sends the request. Any code other than 200 leaves jsnobject null and
		// the error body unread.
		int responseCode = con.getResponseCode();
		if (EnableDebug) {
			System.out.println("\nSending 'POST' request to URL : " + url);
			System.out.println("Post parameters : " + urlParameters);
			System.out.println("Response Code : " + responseCode);
		}
		JSONObject jsnobject = null;

		if (responseCode == HttpURLConnection.HTTP_OK) {
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));

			String inputLine;
			StringBuffer response = new StringBuffer();
			// readLine drops line breaks, so the lines are joined with no separator, which JSON
			// parsing does not need.
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}

			in.close();
			if (EnableDebug) {
				System.out.println(response.toString());
			}
			// An HTML page instead of JSON is treated as a failed login.
			if (response.toString().startsWith("<!DOCTYPE")) {
				System.out.println("Probably login fail");
				return null;
			} else {
				// Any other non-JSON text throws JSONException out to the caller.
				jsnobject = new JSONObject(response.toString());
			}
		}
		return jsnobject;

	}

	// #region Push Messages
	public JSONArray GetPushMessages(HashMap<String, Object> params) throws Exception {
		String method = "GetPushMessagesPost?$format=json";

		// The order is: join the corner coordinates, turn a Date into ticks, then default paging
		// to 5 items from offset 0.
		params = FixLatitude(params);
		params = FixPositionDate(params);
		params = FixLimitOffSet(params);

		JSONObject jsnobject = graph(method, params);
		JSONArray al = null;
		if (jsnobject != null)
			al = (JSONArray) jsnobject.get("d");
		return al;
	}

	public JSONArray GetAllPushMessages(HashMap<String, Object> params) throws Exception {
		String method = "GetAllPushMessagesPost?$format=json";
		params = FixLimitOffSet(params);
		JSONObject jsnobject = graph(method, params);
		JSONArray al = null;
		if (jsnobject != null)
			al = (JSONArray) jsnobject.get("d");
		return al;
	}

	public JSONArray GetPushMessagesByDevice(HashMap<String, Object> params) throws Exception {
		String method = "GetPushMessagesByDevicePost?$format=json";
		params = FixLimitOffSet(params);
		JSONObject jsnobject = graph(method, params);
		JSONArray al = null;
		if (jsnobject != null)
			al = (JSONArray) jsnobject.get("d");
		return al;
	}

	
	public JSONArray GetAppTagFilters(HashMap<String, Object> params) throws Exception {
		String method = "GetAppTagFiltersPost?$format=json";
		JSONObject jsnobject = graph(method, params);
		JSONArray al = null;
		if (jsnobject != null)
			al = (JSONArray) jsnobject.get("d");
		return al;
	}

	public JSONObject AddTagFilter(HashMap<String, Object> params) throws Exception {
		String method = "AddTagFilterPost?$format=json";
		JSONObject jsnobject = graph(method, params);
		JSONObject al = null;
		if (jsnobject != null)
			al = jsnobject.getJSONObject("d").getJSONObject("AddTagFilterPost");
		return al;
	}

	public JSONObject RemoveTagFilter(HashMap<String, Object> params) throws Exception {
		String method = "RemoveTagFilterPost?$format=json";
		JSONObject jsnobject = graph(method, params);
		JSONObject al = null;
		if (jsnobject != null)
			al = jsnobject.getJSONObject("d").getJSONObject("RemoveTagFilterPost");
		return al;
	}

	public JSONObject CleanTagFilter(HashMap<String, Object> params) throws Exception {
		String method = "CleanTagFilterPost?$format=json";
		JSONObject jsnobject = graph(method, params);
		JSONObject al = null;
		if (jsnobject != null)
			al = jsnobject.getJSONObject("d").getJSONObject("CleanTagFilterPost");
		return al;
	}

	// end Tagfilters
	public JSONObject SendPushMessageByDevice(HashMap<String, Object> params) throws Exception {
		String method = "SendPushMessageByDevicePost?$format=json";
		JSONObject jsnobject = graph(method, params);
		JSONObject al = null;
		if (jsnobject != null)
			al = jsnobject.getJSONObject("d").getJSONObject("SendPushMessageByDevicePost");
		return al;
	}

	public JSONObject SendPushMessage(HashMap<String, Object> params) throws Exception {
		String method = "SendPushMessagePost?$format=json";

		// fix params
		params = FixPlatform(params);
		params = FixLatitude(params);
		params = FixPositionDate(params);

		JSONObject jsnobject = graph(method, params);
		JSONObject al = null;
		if (jsnobject != null)
			al = jsnobject.getJSONObject("d").getJSONObject("SendPushMessagePost");
		return al;
	}

	public JSONObject DeletePushMessage(HashMap<String, Object> params) throws Exception {
		String method = "DeletePushMessagesPost?$format=json";

		JSONObject jsnobject = graph(method, params);
		JSONObject al = null;
		if (jsnobject != null)
			al = jsnobject.getJSONObject("d").getJSONObject("DeletePushMessagesPost");
		return al;
	}
	// #endregion

	// #Region Device
	public JSONArray GetDevices(HashMap<String, Object> params) throws Exception {
		String method = "GetDevicesPost?$format=json";
		params = FixLatitude(params);
		params = FixPositionDate(params);
		params = FixLimitOffSet(params);

		JSONObject jsnobject = graph(method, params);
		JSONArray al = null;
		if (jsnobject != null)
			al = (JSONArray) jsnobject.get("d");
		return al;
	}
	// #endregion

	// #Region Apps
	public JSONArray GetApps(HashMap<String, Object> params) throws Exception {
		String method = "GetAppsPost?$format=json";
		// No AppId is added here, unlike every other operation.
		JSONObject jsnobject = graphNoAppId(method, params);
		JSONArray al = null;
		if (jsnobject != null)
			al = (JSONArray) jsnobject.get("d");
		return al;
	}

	/**
	 * Sends an empty filter, which returns the first 5 devices from offset 0. Running
	 * FixLimitOffSet again in the overload does nothing, because it only fills keys that are
	 * missing.
	 */
	public JSONArray GetDevices() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params = FixLimitOffSet(params);
		return this.GetDevices(params);
	}

	public JSONObject DeleteDevices(HashMap<String, Object> params) throws Exception {
		String method = "DeleteDevicesPost?$format=json";

		JSONObject jsnobject = graph(method, params);
		JSONObject al = null;
		if (jsnobject != null)
			al = jsnobject.getJSONObject("d").getJSONObject("DeleteDevicesPost");
		return al;
	}

	/**
	 * Fills only keys that are missing, with string values, so any Limit or Offset the caller
	 * gives is kept as it is.
	 */
	private HashMap<String, Object> FixLimitOffSet(HashMap<String, Object> params) {
		if (!params.containsKey("Limit")) {
			params.put("Limit", "5");
		}
		if (!params.containsKey("Offset")) {
			params.put("Offset", "0");
		}
		return params;
	}

	// If the param is a date, transform to ticks
	private HashMap<String, Object> FixPositionDate(HashMap<String, Object> params) {
		// The value must be a java.util.Date. It is removed before the cast, so a
		// ClassCastException leaves the key gone from the map.
		Object LastPositionDate = params.get("LastPositionDate");
		if (LastPositionDate != null) {
			params.remove("LastPositionDate");
			long l = ((Date) LastPositionDate).getTime();
			long TICKS_AT_EPOCH = 621355968000000000L;
			long TICKS_PER_MILLISECOND = 10000;
			// Worked example: new Date(1000) gives 1000 × 10000 + 621355968000000000 =
			// 621355968010000000, sent as a string.
			l *= TICKS_PER_MILLISECOND;
			l += TICKS_AT_EPOCH;
			params.put("LastPositionDate", Long.toString(l));
		}
		return params;
	}

	private HashMap<String, Object> FixLatitude(HashMap<String, Object> params) {
		Object P1Latitude = null;
		if (params.containsKey("P1Latitude")) {
			P1Latitude = params.get("P1Latitude");
		}
		Object P1Longitude = null;
		if (params.containsKey("P1Longitude")) {
			P1Longitude = params.get("P1Longitude");
		}
		Object P2Latitude = null;
		if (params.containsKey("P2Latitude")) {
			P2Latitude = params.get("P2Latitude");
		}
		Object P2Longitude = null;
		if (params.containsKey("P2Longitude")) {
			P2Longitude = params.get("P2Longitude");
		}

		// Only when all four corners are present; if any is missing, all four keys are sent
		// unchanged. For example, P1Latitude 40.1 and P1Longitude -3.5 become ParamM1 "40.1|-3.5".
		// The values are joined through toString, so Double values work here as well.
		if (P1Latitude != null && P1Longitude != null && P2Latitude != null && P2Longitude != null) {
			params.put("ParamM1", P1Latitude + "|" + P1Longitude);
			params.put("ParamM2", P2Latitude + "|" + P2Longitude);
			params.remove("P1Latitude");
			params.remove("P1Longitude");
			params.remove("P2Latitude");
			params.remove("P2Longitude");
		}
		return params;
	}

	private HashMap<String, Object> FixPlatform(HashMap<String, Object> params) {
		if (!params.containsKey("SendIOS")) {
			params.put("SendIOS", "False");
		}
		if (!params.containsKey("SendAndroid")) {
			params.put("SendAndroid", "False");
		}
		if (!params.containsKey("SendBB")) {
			params.put("SendBB", "False");
		}
		if (!params.containsKey("SendWP")) {
			params.put("SendWP", "False");
		}
		return params;
	}

}
// end CoreApi
