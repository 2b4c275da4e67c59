/*
 * Wraps a remote HTTP service that takes form-encoded POST parameters and answers with JSON,
 * covering push messages, devices, apps and tag filters. Each public method picks a service method
 * name and rewrites the caller's parameter map with the Fix helpers. It then calls graph, which
 * checks AppId and credentials and adds AppId, and sendPosthttp posts the map with a Basic
 * authorization header. The reply's "d" member is returned either as an array or unwrapped to a
 * named object, and a non-200 status or an HTML page yields null. The caller's map is changed in
 * place.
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

public class CoreApi
{
	private final String USER_AGENT = "ralrario-java-1.2.5";
	private final String API_URL= "https://ralrario.cloudapp.net/ServiceAPIAuth/RalrarioAPI.svc/";
	/**
	 * Gates the console tracing of requests, responses and the chosen Base64 path.
	 */
	public boolean EnableDebug = false;
	/**
	 * Selects the Base64 encoder; it starts true and is cleared on the first NoClassDefFoundError,
	 * after which every later call on this instance uses the reflective path.
	 */
	public boolean Binarysupport = true;
	
	public String AppId = "";
	public Credentials credentials = null;

	/**
	 * With this constructor credentials stay null, so every API call throws
	 * IllegalArgumentException from graph until credentials is assigned.
	 */
	public CoreApi(String AppId)
	{
		this.AppId = AppId;
	}

	public CoreApi(String AppId, Credentials credentials)
	{
		this.AppId = AppId;
		this.credentials = credentials;
	}
	
	/**
	 * Both checks run before any network work; the put overwrites any AppId key the caller
	 * supplied, in the caller's own map.
	 */
	private JSONObject graph(String method, HashMap<String, Object> params) throws Exception 
	{
		if (this.AppId == null || this.AppId.isEmpty())
		{
			throw new IllegalArgumentException("AppId cannot be null.");
		}

		if (this.credentials == null)
		{
			throw new IllegalArgumentException("credentials cannot be null.");
		}

		params.put("AppId", this.AppId);

		return sendPosthttp(method, params);
	}
	
	/**
	 * Tries DatatypeConverter first; where javax.xml.bind is absent it falls back once to
	 * android.util.Base64 through reflection. Other failures on either path return an empty
	 * string, which yields a header of just "Basic ".
	 */
	private String encodeBase64(String userpass)
	{
		if(EnableDebug)System.out.println("enter in encodeBase64");
		
		String result = "";
		if(Binarysupport)
		{
			if(EnableDebug)System.out.println("binarysupport true");
	    	try 
	    	{
				result = DatatypeConverter.printBase64Binary(userpass.getBytes());

				if(EnableDebug)System.out.println("printBase64Binary working");
				
				return result;
			} 
	    	catch (NoClassDefFoundError e)
	    	{
	    		System.out.println("NoClassDefFoundError doInBackground");
	    		
	    		// Clearing the flag before recursing sends the second call into the else branch,
	    		// so the recursion goes at most one level deep.
	    		Binarysupport = false;
	    		// fall back to android.util.Base64
	    		return encodeBase64(userpass);
			}
	    	catch (Exception e) 
	    	{
	    		System.out.println("printBase64Binary NOT working");

	    		//Cannot perform the encoding
	    		return result;
			}
		}
		else
		{
	    	
	    	try 
	    	{
	    		if(EnableDebug)System.out.println("using android.util.Base64");
	    		
				ClassLoader classLoader = CoreApi.class.getClassLoader();
	    		
                final Class aClass = classLoader.loadClass("android.util.Base64");
                final Method methodc = aClass.getMethod("encodeToString", byte[].class, int.class);
                                
				// encodeToString is static, hence the null target; flag 0 requests the default
				// encoding.
				result = (String) methodc.invoke(null, userpass.getBytes(), 0);

				if(EnableDebug)System.out.println("android.util.Base64 WORKING");
				
			} 
	    	catch (ClassNotFoundException e) 
	    	{
				e.printStackTrace();
			} 
	    	catch (SecurityException e) 
	    	{
				e.printStackTrace();
			} 
	    	catch (NoSuchMethodException e) 
	    	{
				e.printStackTrace();
			} 
	    	catch (IllegalArgumentException e) 
	    	{
				e.printStackTrace();
			} 
	    	catch (IllegalAccessException e) 
	    	{
				e.printStackTrace();
			} 
	    	catch (InvocationTargetException e) 
	    	{
				e.printStackTrace();
			}
	    	finally
	    	{
	    		System.out.println("android.util.Base64 NOT working");
	    	}
	    	return result;
		}		
	}
	
	/**
	 * The method string, including its "$format=json" query, is appended to the base URL. The body
	 * is written with writeBytes, which sends only the low byte of each char.
	 */
	private JSONObject sendPosthttp(String method, HashMap<String, Object> params) throws Exception
	{
		String url = API_URL + method;
		URL obj = new URL(url);
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();

		String userpass = this.credentials.getUsername() + ":" + this.credentials.getPassword();
    	
    	// For example username "a" and password "b" give "a:b", which encodes to "YTpi", so the
    	// header is "Basic YTpi".
    	String basicAuth = "Basic " + encodeBase64(userpass);
		
		con.setRequestProperty("Authorization", basicAuth);
		
		con.setRequestMethod("POST");

		//add request header
		con.setRequestProperty("User-Agent", USER_AGENT);
		con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

		String urlParameters = RalrarioUtil.getQuery(params);

		// Send post request
		con.setDoOutput(true);
		DataOutputStream wr = new DataOutputStream(con.getOutputStream());
		wr.writeBytes(urlParameters);
		wr.flush();
		wr.close();

		// Reading the code sends the request and blocks until the status line arrives.
		int responseCode = con.getResponseCode();
		
				
		if(EnableDebug)
		{		
			System.out.println("\nSending 'POST' request to URL : " + url);
			System.out.println("Post parameters : " + urlParameters);
			System.out.println("Response Code : " + responseCode);
		}

		JSONObject jsnobject = null;
		
		// Any status other than 200 leaves jsnobject null and the body unread.
		if(responseCode == HttpURLConnection.HTTP_OK)
		{
			BufferedReader in = new BufferedReader(
		        new InputStreamReader(con.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();
	 
			// readLine strips line breaks, so a multi-line reply is joined into one string before
			// parsing.
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
	 
			if(EnableDebug)System.out.println(response.toString());
			
			// An HTML page here means the service did not return JSON; returning null keeps the
			// JSONObject constructor from throwing on it.
			if(response.toString().startsWith("<!DOCTYPE"))
			{
				System.out.println("Probably login fail");
				
				return null;
			}
			
			jsnobject = new JSONObject(response.toString());
		}
		return jsnobject;
	}
	
	/**
	 * Applies the bounding-box, date and paging rewrites, then returns the "d" array or null; the
	 * cast throws ClassCastException if "d" is not an array.
	 */
	public JSONArray GetPushMessages(HashMap<String, Object> params) throws Exception 
	{
		String method = "GetPushMessagesPost?$format=json";
		params = FixLatitude(params);
		params = FixPositionDate(params);

		params = FixLimitOffSet(params);

		JSONObject jsnobject = graph(method, params);
		
		JSONArray al = null;
		
		if(jsnobject != null)al = (JSONArray)jsnobject.get("d");
		return al;
	}
	
	public JSONArray GetPushMessagesByDevice(HashMap<String, Object> params) throws Exception 
	{
		String method = "GetPushMessagesByDevicePost?$format=json";
		params = FixLimitOffSet(params);
		
		JSONObject jsnobject = graph(method, params);
		
		JSONArray al = null;
		
		if(jsnobject != null)al = (JSONArray)jsnobject.get("d");
		return al;
	}
	public JSONArray GetAppTagFilters(HashMap<String, Object> params) throws Exception 
	{
		String method = "GetAppTagFiltersPost?$format=json";

		JSONObject jsnobject = graph(method, params);
		
		JSONArray al = null;
		
		if(jsnobject != null)
		{
			al = (JSONArray)jsnobject.get("d");
		}

		return al;
	}
	
	/**
	 * Unwraps d.SendPushMessageByDevicePost; getJSONObject throws JSONException if either key is
	 * missing.
	 */
	public JSONObject SendPushMessageByDevice(HashMap<String, Object> params) throws Exception 
	{
		String method = "SendPushMessageByDevicePost?$format=json";
		
		JSONObject jsnobject = graph(method, params);

		JSONObject al = null;
		
		if(jsnobject != null)
		{
			al = jsnobject.getJSONObject("d").getJSONObject("SendPushMessageByDevicePost");
		}

		return al;
	}
	

	/**
	 * FixPlatform adds a "False" default for each of the four platform flags the caller left out,
	 * while flags the caller set keep their values.
	 */
	public JSONObject SendPushMessage(HashMap<String, Object> params) throws Exception
	{
		String method = "SendPushMessagePost?$format=json";

		params = FixPlatform(params);
		params = FixLatitude(params);
		params = FixPositionDate(params);
		
		JSONObject jsnobject = graph(method, params);

		JSONObject al = null;
		
		if(jsnobject != null)
		{
			al = jsnobject.getJSONObject("d").getJSONObject("SendPushMessagePost");
		}
		
		return al;
	}
	
	public JSONObject DeletePushMessage(HashMap<String, Object> params) throws Exception
	{
		String method = "DeletePushMessagesPost?$format=json";

		JSONObject jsnobject = graph(method, params);

		JSONObject al = null;
		
		if(jsnobject != null)
		{			
			al = jsnobject.getJSONObject("d").getJSONObject("DeletePushMessagesPost");
		}
		
		return al;
	}
	
	public JSONArray GetDevices(HashMap<String, Object> params) throws Exception
	{
		String method = "GetDevicesPost?$format=json";
		params = FixLatitude(params);
		params = FixPositionDate(params);
		
		params = FixLimitOffSet(params);
		
		JSONObject jsnobject = graph(method, params);

		JSONArray al = null;
		
		if(jsnobject != null)al = (JSONArray)jsnobject.get("d");

		return al;
	}
	
	public JSONArray GetApps(HashMap<String, Object> params) throws Exception
	{
		String method = "GetAppsPost?$format=json";
		
		JSONObject jsnobject = graph(method, params);

		JSONArray al = null;
		
		if(jsnobject != null)
		{
			al = (JSONArray)jsnobject.get("d");
		}
		
		return al;
	}
	

	/**
	 * Seeds an empty map with Limit "5" and Offset "0"; the overload runs FixLimitOffSet again,
	 * which leaves those keys alone.
	 */
	public JSONArray GetDevices() throws Exception
	{
		HashMap<String, Object> params = new HashMap<String, Object> ();
		
		params = FixLimitOffSet(params);
		
		return this.GetDevices(params);
	}	
	/**
	 * Adds string defaults only for absent keys, e.g. {Limit: "20"} becomes {Limit: "20", Offset:
	 * "0"}; a key present with a null value is kept as null.
	 */
	private HashMap<String, Object>  FixLimitOffSet(HashMap<String, Object> params)
	{
		if(!params.containsKey("Limit"))params.put("Limit", "5");
		if(!params.containsKey("Offset"))params.put("Offset", "0");

		return params;
	}

	
	/**
	 * LastPositionDate must be a java.util.Date or the cast throws. For example getTime() of 1000
	 * gives 1000 * 10000 + 621355968000000000 = 621355968010000000, stored as a decimal string.
	 */
	private HashMap<String, Object> FixPositionDate(HashMap<String, Object> params)
	{
		Object LastPositionDate = params.get("LastPositionDate");
		if(LastPositionDate != null)
		{
			params.remove("LastPositionDate");
			long l = ((Date) LastPositionDate).getTime();			
		
			// convert Unix milliseconds to .NET ticks
			long TICKS_AT_EPOCH = 621355968000000000L;
			long TICKS_PER_MILLISECOND = 10000L;
			l = l * TICKS_PER_MILLISECOND + TICKS_AT_EPOCH;

			params.put("LastPositionDate", Long.toString(l));
		}
		
		return params;
	}
	
	/**
	 * Only when all four corners are present and non-null are they replaced by two pipe-joined
	 * pairs, e.g. P1Latitude 45.1 and P1Longitude 9.2 give ParamM1 "45.1|9.2". Otherwise the four
	 * keys are left exactly as given.
	 */
	private HashMap<String, Object> FixLatitude(HashMap<String, Object> params)
	{
		Object P1Latitude = null; 
		if(params.containsKey("P1Latitude"))P1Latitude = params.get("P1Latitude");
		Object P1Longitude = null; 
		if(params.containsKey("P1Longitude"))P1Longitude = params.get("P1Longitude");

		Object P2Latitude = null; 
		if(params.containsKey("P2Latitude"))P2Latitude = params.get("P2Latitude");
		Object P2Longitude = null; 
		if(params.containsKey("P2Longitude"))P2Longitude = params.get("P2Longitude");
		
		if((P1Latitude != null)&&(P1Longitude != null)&&(P2Latitude != null)&&(P2Longitude != null))
		{   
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
	 * Values are the strings "False", not booleans, since the request body is built from the map's
	 * values.
	 */
	private HashMap<String, Object> FixPlatform(HashMap<String, Object> params)
	{
		if(!params.containsKey("SendIOS"))params.put("SendIOS", "False");
		if(!params.containsKey("SendAndroid"))params.put("SendAndroid", "False");
		if(!params.containsKey("SendBB"))params.put("SendBB", "False");
		if(!params.containsKey("SendWP"))params.put("SendWP", "False");
		
		return params;
	}
}
