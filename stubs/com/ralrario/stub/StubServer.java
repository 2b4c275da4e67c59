/*
 * A stand-in for the push service, not the service: it answers CoreApi's calls from an account,
 * apps, devices and push messages held in memory and seeded from stubs/seed.json. It stores and
 * answers; it sends nothing to any phone.
 */
package com.ralrario.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	private static final String PATH = "/ServiceAPIAuth/RalrarioAPI.svc/";
	private static final String LOGIN_PAGE = "<!DOCTYPE html><html><body>Login required</body></html>";
	private static final long TICKS_AT_EPOCH = 621355968000000000L;
	// Indexed by DeviceType: 1 iOS (APNS), 2 Android (GCM), 3 Windows Phone (MPNS), 4 BlackBerry (BPNS).
	private static final String[] SENT_TO = { null, "SentToAPNS", "SentToGCM", "SentToMPNS", "SentToBPNS" };
	private static final String[] SEND = { null, "SendIOS", "SendAndroid", "SendWP", "SendBB" };

	private final JSONObject account;
	private final HttpServer server;

	public StubServer(int port, File seed) throws IOException {
		account = new JSONObject(new String(Files.readAllBytes(seed.toPath()), "UTF-8"));
		for (JSONObject app : list(account.getJSONArray("Apps"))) {
			List<JSONObject> seeded = list(app.getJSONArray("PushMessages"));
			app.put("PushMessages", new JSONArray());
			for (JSONObject m : seeded) {
				store(app, m, devices(app, m.getJSONArray("Devices")));
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		System.out.println(new StubServer(port, new File("stubs/seed.json")).url());
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> p = form(exchange.getRequestBody());
		int status = 200;
		String type = "application/json; charset=utf-8";
		String body;
		JSONObject app = app(p.get("AppId"));
		if (!loggedIn(exchange.getRequestHeaders().getFirst("Authorization"))) {
			type = "text/html; charset=utf-8";
			body = LOGIN_PAGE;
		} else if (!name.equals("GetAppsPost") && app == null) {
			status = 403;
			body = "";
		} else {
			Object result = answer(name, app, p);
			if (result == null) {
				status = 404;
				body = "";
			} else {
				JSONObject d = new JSONObject();
				d.put("d", result instanceof JSONArray ? result : new JSONObject().put(name, result));
				body = d.toString();
			}
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** A JSONArray for a list, a result object for an action, null for an unknown name. */
	private Object answer(String name, JSONObject app, Map<String, String> p) {
		switch (name) {
		case "GetAppsPost": {
			List<JSONObject> apps = new ArrayList<JSONObject>();
			for (JSONObject a : list(account.getJSONArray("Apps"))) {
				apps.add(dated(a, "AppId", "Name", "AccessCode", "EnableAPNS", "EnableBPNS", "EnableMPNS", "EnableGCM"));
			}
			return page(apps, p);
		}
		case "GetDevicesPost": {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject d : list(app.getJSONArray("Devices"))) {
				if ((!p.containsKey("DeviceType") || p.get("DeviceType").equals(d.get("DeviceType").toString()))
						&& (!d.getBoolean("Expired") || "True".equals(p.get("Expired"))) && matches(d, p)) {
					found.add(dated(d, "DeviceId", "DeviceType", "Expired", "Tags"));
				}
			}
			return page(found, p);
		}
		case "GetAppTagFiltersPost": {
			TreeSet<String> tags = new TreeSet<String>();
			for (JSONObject d : list(app.getJSONArray("Devices"))) {
				tags.addAll(strings(d.getJSONArray("Tags")));
			}
			if ("True".equals(p.get("ReturnHistory"))) {
				tags.addAll(strings(app.optJSONArray("RemovedTags")));
			}
			return new JSONArray(tags);
		}
		case "AddTagFilterPost":
		case "RemoveTagFilterPost":
		case "CleanTagFilterPost": {
			List<JSONObject> found = devices(app, new JSONArray().put(p.get("DeviceId")));
			if (found.isEmpty()) {
				return result(true, "Device not found");
			}
			JSONArray tags = found.get(0).getJSONArray("Tags");
			List<String> held = strings(tags);
			String tag = p.get("Tag");
			if (name.equals("AddTagFilterPost")) {
				if (!held.contains(tag)) {
					tags.put(tag);
				}
				return result(false, "Tag added");
			}
			for (int i = held.size() - 1; i >= 0; i--) {
				if (name.equals("CleanTagFilterPost") || held.get(i).equals(tag)) {
					app.append("RemovedTags", held.get(i));
					tags.remove(i);
				}
			}
			return result(false, name.equals("CleanTagFilterPost") ? "Tags removed" : "Tag removed");
		}
		case "DeleteDevicesPost": {
			List<JSONObject> found = devices(app, new JSONArray(p.get("Devices")));
			JSONArray all = app.getJSONArray("Devices");
			for (int i = all.length() - 1; i >= 0; i--) {
				if (found.contains(all.getJSONObject(i))) {
					all.remove(i);
				}
			}
			return counted(found.size(), "devices deleted");
		}
		case "SendPushMessagePost": {
			List<JSONObject> reached = new ArrayList<JSONObject>();
			for (JSONObject d : list(app.getJSONArray("Devices"))) {
				if (!d.getBoolean("Expired") && "True".equals(p.get(SEND[d.getInt("DeviceType")])) && matches(d, p)) {
					reached.add(d);
				}
			}
			store(app, message(p), reached);
			return counted(reached.size(), "devices reached");
		}
		case "SendPushMessageByDevicePost": {
			List<JSONObject> reached = devices(app, new JSONArray(p.get("Devices")));
			if (reached.isEmpty()) {
				return result(true, "No device found");
			}
			store(app, message(p), reached);
			return counted(reached.size(), "devices reached");
		}
		case "GetAllPushMessagesPost":
		case "GetPushMessagesByDevicePost":
		case "GetPushMessagesPost": {
			List<JSONObject> messages = list(app.getJSONArray("PushMessages"));
			Collections.sort(messages, (a, b) -> Long.compare(b.getLong("Date"), a.getLong("Date")));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject m : messages) {
				boolean wanted;
				if (name.equals("GetAllPushMessagesPost")) {
					wanted = true;
				} else if (name.equals("GetPushMessagesByDevicePost")) {
					wanted = strings(m.getJSONArray("Devices")).contains(p.get("DeviceId"));
				} else {
					wanted = (!p.containsKey("DeviceType") || m.getBoolean(SENT_TO[Integer.parseInt(p.get("DeviceType"))]))
							&& (!p.containsKey("Tags") || holdsOne(m.getJSONArray("Tags"), p.get("Tags")))
							&& (!p.containsKey("LastPositionDate") || m.getLong("Date") >= millis(p.get("LastPositionDate")))
							&& (!m.has("ParamM1") || p.containsKey("Latitude") && inBox(m.getString("ParamM1"),
									m.getString("ParamM2"), p.get("Latitude"), p.get("Longitude")));
				}
				if (wanted) {
					JSONObject out = copy(m, "PushMessageId", "Message", "SentToAPNS", "SentToBPNS", "SentToMPNS",
							"SentToGCM").put("Date", date(m.getLong("Date")));
					if ("True".equals(p.get("IncludeParams"))) {
						JSONObject params = new JSONObject();
						for (int i = 1; i <= 5; i++) {
							Object value = m.getJSONObject("Params").opt("Param" + i);
							params.put("Param" + i, value == null ? JSONObject.NULL : value);
						}
						out.put("Params", params);
					}
					found.add(out);
				}
			}
			return page(found, p);
		}
		case "DeletePushMessagesPost": {
			JSONArray messages = app.getJSONArray("PushMessages");
			for (int i = 0; i < messages.length(); i++) {
				if (messages.getJSONObject(i).getString("PushMessageId").equals(p.get("PushMessageId"))) {
					messages.remove(i);
					return result(false, "Push message deleted");
				}
			}
			return result(true, "Push message not found");
		}
		default:
			return null;
		}
	}

	/** The filters that GetDevices and SendPushMessage share: Tags, the ParamM1/ParamM2 box, LastPositionDate. */
	private static boolean matches(JSONObject d, Map<String, String> p) {
		return (!p.containsKey("Tags") || holdsOne(d.getJSONArray("Tags"), p.get("Tags")))
				&& (!p.containsKey("ParamM1") || d.has("Latitude") && inBox(p.get("ParamM1"), p.get("ParamM2"),
						d.get("Latitude").toString(), d.get("Longitude").toString()))
				&& (!p.containsKey("LastPositionDate")
						|| d.optLong("PositionDate", Long.MIN_VALUE) >= millis(p.get("LastPositionDate")));
	}

	private static boolean holdsOne(JSONArray held, String wanted) {
		return !Collections.disjoint(strings(held), strings(new JSONArray(wanted)));
	}

	/** Whether lat/lon lies in the box of two "lat|lon" corners, given in any order. */
	private static boolean inBox(String corner1, String corner2, String lat, String lon) {
		String[] c1 = corner1.split("\\|");
		String[] c2 = corner2.split("\\|");
		return between(Double.parseDouble(lat), Double.parseDouble(c1[0]), Double.parseDouble(c2[0]))
				&& between(Double.parseDouble(lon), Double.parseDouble(c1[1]), Double.parseDouble(c2[1]));
	}

	private static boolean between(double value, double a, double b) {
		return Math.min(a, b) <= value && value <= Math.max(a, b);
	}

	/** .NET ticks, as CoreApi sends a Date, to epoch milliseconds. */
	private static long millis(String ticks) {
		return (Long.parseLong(ticks) - TICKS_AT_EPOCH) / 10000;
	}

	private static String date(long millis) {
		return "/Date(" + millis + ")/";
	}

	private static JSONObject message(Map<String, String> p) {
		JSONObject m = new JSONObject().put("PushMessageId", UUID.randomUUID().toString());
		m.put("Message", p.get("Message")).put("Date", System.currentTimeMillis());
		m.put("Tags", p.containsKey("Tags") ? new JSONArray(p.get("Tags")) : new JSONArray());
		// Only a send to a box carries ParamM1/ParamM2; put drops a key whose value is null.
		m.put("ParamM1", p.get("ParamM1")).put("ParamM2", p.get("ParamM2"));
		return m.put("Params", p.containsKey("Params") ? new JSONObject(p.get("Params")) : new JSONObject());
	}

	/** Keeps the message with the devices it reached and the platforms those devices are on. */
	private static void store(JSONObject app, JSONObject m, List<JSONObject> reached) {
		JSONArray ids = new JSONArray();
		for (int type = 1; type < SENT_TO.length; type++) {
			m.put(SENT_TO[type], false);
		}
		for (JSONObject d : reached) {
			ids.put(d.getString("DeviceId"));
			m.put(SENT_TO[d.getInt("DeviceType")], true);
		}
		app.getJSONArray("PushMessages").put(m.put("Devices", ids));
	}

	/** The app's devices whose ids are listed. */
	private static List<JSONObject> devices(JSONObject app, JSONArray ids) {
		List<String> wanted = strings(ids);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject d : list(app.getJSONArray("Devices"))) {
			if (wanted.contains(d.getString("DeviceId"))) {
				found.add(d);
			}
		}
		return found;
	}

	private JSONObject app(String appId) {
		for (JSONObject a : list(account.getJSONArray("Apps"))) {
			if (a.getString("AppId").equals(appId)) {
				return a;
			}
		}
		return null;
	}

	private boolean loggedIn(String authorization) throws IOException {
		String expected = account.getString("Username") + ":" + account.getString("Password");
		return authorization != null && authorization.startsWith("Basic ")
				&& expected.equals(new String(Base64.getDecoder().decode(authorization.substring(6).trim()), "UTF-8"));
	}

	private static JSONObject result(boolean error, String message) {
		return new JSONObject().put("Error", error).put("Message", message);
	}

	/** A result that carries a count in StringParam1, as DeleteDevices reports it. */
	private static JSONObject counted(int count, String what) {
		return result(false, count + " " + what).put("StringParam1", String.valueOf(count));
	}

	/** The keys of from, with its Created and Updated as the service's dates. */
	private static JSONObject dated(JSONObject from, String... keys) {
		return copy(from, keys).put("Created", date(from.getLong("Created"))).put("Updated", date(from.getLong("Updated")));
	}

	private static JSONObject copy(JSONObject from, String... keys) {
		JSONObject out = new JSONObject();
		for (String key : keys) {
			out.put(key, from.get(key));
		}
		return out;
	}

	/** Offset, then Limit, when given. */
	private static JSONArray page(List<JSONObject> all, Map<String, String> p) {
		int from = Math.min(all.size(), p.containsKey("Offset") ? Integer.parseInt(p.get("Offset")) : 0);
		int to = p.containsKey("Limit") ? Math.min(all.size(), from + Integer.parseInt(p.get("Limit"))) : all.size();
		return new JSONArray(all.subList(from, to));
	}

	private static List<JSONObject> list(JSONArray array) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			out.add(array.getJSONObject(i));
		}
		return out;
	}

	private static List<String> strings(JSONArray array) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			out.add(array.getString(i));
		}
		return out;
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}
}
