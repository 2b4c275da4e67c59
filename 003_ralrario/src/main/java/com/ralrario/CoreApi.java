/*
 * Wraps a remote push-messaging HTTP service. Each public method names a service operation,
 * normalises its parameter map and hands it to graph, which checks the app id and credentials,
 * adds the AppId entry and calls sendPosthttp. That method sends a POST with Basic authorization
 * built by encodeBase64, writes the encoded parameters, and parses a 200 response body as JSON,
 * giving null otherwise. The public methods then unwrap the "d" member into a JSONArray or a named
 * inner JSONObject. The Fix helpers edit the caller's map in place and return that same map, so
 * the caller sees the changes afterwards.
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

/**
 * Settings are public and mutable; credentials may stay null after the one-argument constructor,
 * but every request then fails in graph until it is assigned.
 */
public class CoreApi {
    /**
     * Sent as the User-Agent header on every request.
     */
    private final String USER_AGENT = "ralrario-java-1.2.5";
    /**
     * The operation name, including its query string, is appended to this base verbatim to form
     * the request URL.
     */
    private final String API_URL = "https://ralrario.cloudapp.net/ServiceAPIAuth/RalrarioAPI.svc/";

    /**
     * When true, URLs, parameters, response codes and bodies are printed to standard output; some
     * messages print regardless of this flag.
     */
    public boolean EnableDebug = false;

    public String AppId = "";

    public Credentials credentials = null;

    public CoreApi(String AppId) {
        this.AppId = AppId;
    }

    public CoreApi(String AppId, Credentials credentials) {
        this.AppId = AppId;
        this.credentials = credentials;
    }

    /**
     * Shared entry point for every operation: the checks run before any network work, and the put
     * overwrites any AppId entry the caller already placed in the map.
     */
    private JSONObject graph(String method, HashMap<String, Object> params)
            throws Exception {

        if (this.AppId == null || this.AppId.isEmpty())
            throw new IllegalArgumentException("AppId cannot be null.");

        if (this.credentials == null)
            throw new IllegalArgumentException("credentials cannot be null.");

        params.put("AppId", this.AppId);

        return sendPosthttp(method, params);
    }

    /**
     * Per-instance switch read by encodeBase64; it starts true and can only become false.
     */
    private boolean binarysupport = true;

    /**
     * Returns the Base64 form of the string's bytes in the platform default charset, for example
     * "user:pass" becomes "dXNlcjpwYXNz".
     */
    private String encodeBase64(String userpass) {
        String result = "";
        if (this.EnableDebug)
            System.out.println("enter in encodeBase64");

        // After one NoClassDefFoundError, this flag stays false, and this call and later ones on
        // this instance go to the reflective android.util.Base64 lookup.
        if (binarysupport) {
            if (this.EnableDebug)
                System.out.println("binarysupport true");

            // Any exception other than NoClassDefFoundError leaves result as the empty string, and
            // that empty string is what gets returned.
            try {
                result = DatatypeConverter
                        .printBase64Binary(userpass.getBytes());
                if (this.EnableDebug)
                    System.out.println("printBase64Binary working");
            } catch (NoClassDefFoundError e) {
                System.out.println("NoClassDefFoundError doInBackground");
                binarysupport = false;
                return encodeBase64(userpass);
            } catch (Exception e) {
                System.out.println("printBase64Binary NOT working");
            }

            return result;
        }

        // Fall back to Android's Base64, looked up by reflection
        Class aClass = null;
        Method methodc = null;
        try {
            if (this.EnableDebug)
                System.out.println("using android.util.Base64");
            ClassLoader classLoader = CoreApi.class.getClassLoader();
            // Reflection keeps this class loadable on a plain JVM, where android.util.Base64 is
            // absent and loadClass throws ClassNotFoundException.
            aClass = classLoader.loadClass("android.util.Base64");
            methodc = aClass.getMethod("encodeToString", byte[].class, int.class);
            // The target is null because encodeToString is static; the flag 0 selects the default
            // encoding mode.
            result = (String) methodc.invoke(null, userpass.getBytes(), 0);
            if (this.EnableDebug)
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

        // No android.util.Base64 either, as on a JVM without javax.xml.bind
        return java.util.Base64.getEncoder().encodeToString(userpass.getBytes());

    }

    /**
     * Performs one blocking POST; returns null for any status other than 200 or for an HTML page,
     * and lets connection and JSON parse errors propagate as exceptions.
     */
    private JSONObject sendPosthttp(String method, HashMap<String, Object> params)
            throws Exception {

        String url = API_URL + method;

        URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        String userpass = credentials.getUsername() + ":"
                + credentials.getPassword();
        // The header is rebuilt on every call, so credentials changed between calls take effect on
        // the next request.
        String basicAuth = "Basic " + encodeBase64(userpass);

        con.setRequestProperty("Authorization", basicAuth);

        // add request header
        con.setRequestMethod("POST");
        con.setRequestProperty("User-Agent", USER_AGENT);
        con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

        String urlParameters = RalrarioUtil.getQuery(params);

        // Send post request
        con.setDoOutput(true);
        // setDoOutput must come before getOutputStream, and the body must be written before
        // getResponseCode, which sends the request and reads the status.
        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
        wr.writeBytes(urlParameters);
        wr.flush();
        wr.close();

        int responseCode = con.getResponseCode();
        if (EnableDebug) {
            System.out.println("\nSending 'POST' request to URL : " + url);
            System.out.println("Post parameters : " + urlParameters);
            System.out.println("Response Code : " + responseCode);

        }

        BufferedReader in;
        JSONObject jsnobject = null;
        if (responseCode == HttpURLConnection.HTTP_OK) {
            in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuffer response = new StringBuffer();

            String inputLine;
            // Lines are concatenated without separators, which JSON parsing tolerates.
            while ((inputLine = in.readLine()) != null)
                response.append(inputLine);

            in.close();

            // print result
            if (EnableDebug) {
                System.out.println(response.toString());
            }

            // A body starting with an HTML doctype is treated as a failed login page instead of
            // being parsed, which would otherwise throw.
            if (response.toString().startsWith("<!DOCTYPE")) {
                System.out.println("Probably login fail");
                return null;
            }

            jsnobject = new JSONObject(response.toString());
        }

        return jsnobject;

    }

    /**
     * Shapes query filters before sending: coordinates merge into ParamM1 and ParamM2, the date
     * becomes ticks, and paging defaults apply. The cast throws ClassCastException if "d" is not
     * an array.
     */
    public JSONArray GetPushMessages(HashMap<String, Object> params)
            throws Exception {

        String method = "GetPushMessagesPost?$format=json";
        params = FixLatitude(params);
        params = FixPositionDate(params);
        params = FixLimitOffSet(params);
        JSONObject jsnobject = graph(method, params);
        JSONArray al = null;
        if (jsnobject != null)
            al = (JSONArray) jsnobject.get("d");
        return al;
    }

    /**
     * Only paging defaults are added here; other keys go through unchanged.
     */
    public JSONArray GetPushMessagesByDevice(HashMap<String, Object> params)
            throws Exception {

        String method = "GetPushMessagesByDevicePost?$format=json";
        params = FixLimitOffSet(params);
        JSONObject jsnobject = graph(method, params);
        JSONArray al = null;
        if (jsnobject != null)
            al = (JSONArray) jsnobject.get("d");
        return al;
    }

    /**
     * No preprocessing; the map goes to graph as given, plus AppId.
     */
    public JSONArray GetAppTagFilters(HashMap<String, Object> params)
            throws Exception {

        String method = "GetAppTagFiltersPost?$format=json";
        JSONObject jsnobject = graph(method, params);
        JSONArray al = null;
        if (jsnobject != null)
            al = (JSONArray) jsnobject.get("d");
        return al;
    }

    /**
     * Unwraps "d" and then the object named after the operation; getJSONObject throws
     * JSONException if either is missing.
     */
    public JSONObject SendPushMessageByDevice(HashMap<String, Object> params)
            throws Exception {

        String method = "SendPushMessageByDevicePost?$format=json";
        JSONObject jsnobject = graph(method, params);
        JSONObject al = null;
        if (jsnobject != null)
            al = jsnobject.getJSONObject("d").getJSONObject(
                    "SendPushMessageByDevicePost");
        return al;
    }

    public JSONObject SendPushMessage(HashMap<String, Object> params)
            throws Exception {

        String method = "SendPushMessagePost?$format=json";
        // Platform flags default to the string "False" so every target is sent explicitly unless
        // the caller set it.
        params = FixPlatform(params);
        params = FixLatitude(params);
        params = FixPositionDate(params);
        JSONObject jsnobject = graph(method, params);
        JSONObject al = null;
        if (jsnobject != null)
            al = jsnobject.getJSONObject("d").getJSONObject(
                    "SendPushMessagePost");
        return al;
    }

    /**
     * The response key matches the plural operation name DeletePushMessagesPost.
     */
    public JSONObject DeletePushMessage(HashMap<String, Object> params)
            throws Exception {

        String method = "DeletePushMessagesPost?$format=json";
        JSONObject jsnobject = graph(method, params);
        JSONObject al = null;
        if (jsnobject != null)
            al = jsnobject.getJSONObject("d").getJSONObject(
                    "DeletePushMessagesPost");
        return al;
    }

    /**
     * Same preprocessing as GetPushMessages, in the same order.
     */
    public JSONArray GetDevices(HashMap<String, Object> params)
            throws Exception {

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

    public JSONArray GetApps(HashMap<String, Object> params)
            throws Exception {

        String method = "GetAppsPost?$format=json";
        JSONObject jsnobject = graph(method, params);
        JSONArray al = null;
        if (jsnobject != null)
            al = (JSONArray) jsnobject.get("d");
        return al;
    }

    /**
     * Convenience overload with defaults only; the second FixLimitOffSet call inside GetDevices
     * finds both keys set and changes nothing.
     */
    public JSONArray GetDevices() throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params = FixLimitOffSet(params);
        return GetDevices(params);

    }

    /**
     * Adds paging defaults as strings, Limit 5 and Offset 0; because containsKey is checked,
     * caller values stay in place, even null ones.
     */
    private HashMap<String, Object> FixLimitOffSet(
            HashMap<String, Object> params) {
        if (!params.containsKey("Limit")) {
            params.put("Limit", "5");
        }

        if (!params.containsKey("Offset")) {
            params.put("Offset", "0");
        }
        return params;
    }

    /**
     * LastPositionDate must be a java.util.Date, or the cast throws ClassCastException. Example:
     * 1000 ms after the epoch becomes 1000 * 10000 + 621355968000000000 = 621355968010000000,
     * stored as a string.
     */
    private HashMap<String, Object> FixPositionDate(
            HashMap<String, Object> params) {
        Object LastPositionDate = params.get("LastPositionDate");
        if (LastPositionDate != null) {
            params.remove("LastPositionDate");
            // Convert epoch milliseconds to .NET ticks
            long l = ((Date) LastPositionDate).getTime();
            long TICKS_AT_EPOCH = 621355968000000000L;
            long TICKS_PER_MILLISECOND = 10000L;
            l = l * TICKS_PER_MILLISECOND + TICKS_AT_EPOCH;
            params.put("LastPositionDate", Long.toString(l));
        }
        return params;
    }

    /**
     * Merges two corner points into "lat|lon" strings only when all four values are present and
     * non-null, e.g. P1Latitude 45.5 and P1Longitude 9.2 give ParamM1 "45.5|9.2". With any one
     * missing, the map is returned unchanged and the raw keys are sent as they are.
     */
    private HashMap<String, Object> FixLatitude(HashMap<String, Object> params) {
        Object P1Latitude = null;
        if (params.containsKey("P1Latitude"))
            P1Latitude = params.get("P1Latitude");
        Object P1Longitude = null;
        if (params.containsKey("P1Longitude"))
            P1Longitude = params.get("P1Longitude");
        Object P2Latitude = null;
        if (params.containsKey("P2Latitude"))
            P2Latitude = params.get("P2Latitude");
        Object P2Longitude = null;
        if (params.containsKey("P2Longitude"))
            P2Longitude = params.get("P2Longitude");

        if (P1Latitude != null && P1Longitude != null && P2Latitude != null
                && P2Longitude != null) {
            params.put("ParamM1", P1Latitude + "|" + P1Longitude);
            params.put("ParamM2", P2Latitude + "|" + P2Longitude);
            params.remove("P1Latitude");
            params.remove("P1Longitude");
            params.remove("P2Latitude");
            params.remove("P2Longitude");
        }
        return params;
    }

    /**
     * Caller-supplied values of any type are kept; only absent keys get "False".
     */
    private HashMap<String, Object> FixPlatform(HashMap<String, Object> params) {

        if (!params.containsKey("SendIOS"))
            params.put("SendIOS", "False");
        if (!params.containsKey("SendAndroid"))
            params.put("SendAndroid", "False");
        if (!params.containsKey("SendBB"))
            params.put("SendBB", "False");
        if (!params.containsKey("SendWP"))
            params.put("SendWP", "False");

        return params;
    }

}
