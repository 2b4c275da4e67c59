/*
 * Lists apps through CoreApi.GetApps with Limit 10 and Offset 0. For each app it prints the name,
 * access code, four push-service flags, and the Created and Updated dates run through
 * RalrarioUtil.ParseDate. A null result only prints a note, while a non-network exception fails
 * the test.
 */
package com.ralrario.test;

import com.ralrario.CoreApi;
import com.ralrario.Credentials;
import com.ralrario.RalrarioUtil;

import java.net.UnknownHostException;
import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Assert;
import org.junit.Test;

public class GetApps {
	    
		@Test
		public void test() {
			
			Credentials cr = new Credentials(ConfigClass.Username, ConfigClass.Password);
	        // The app id is null here, while the other tests pass ConfigClass.AppId.
	        CoreApi ca = new CoreApi(null, cr);
	        // The time zone is set before any ParseDate call, so both printed dates use the same
	        // setting.
	        RalrarioUtil.SetTimeZone("Europe");
	        
	        try {
	        	HashMap<String, Object> map = new HashMap<String, Object>();
	        	map.put("Limit", "10");
	        	map.put("Offset", "0");
	        	
	        	JSONArray al = ca.GetApps(map);
	        	
	        	if (al != null)  {
	        		for (int i=0 ; i<al.length() ; i++) {
	        			System.out.println(al.getJSONObject(i).get("Name"));
	        			System.out.println(al.getJSONObject(i).get("AccessCode"));
	        			System.out.println(al.getJSONObject(i).get("EnableAPNS"));
	        			System.out.println(al.getJSONObject(i).get("EnableBPNS"));
	        			System.out.println(al.getJSONObject(i).get("EnableMPNS"));
	        			System.out.println(al.getJSONObject(i).get("EnableGCM"));
	        			// getString throws a JSONException if Created is missing, and the generic
	        			// handler turns that into a test failure.
	        			String created = al.getJSONObject(i).getString("Created");
	        			System.out.println(RalrarioUtil.ParseDate(created));
	        			String updated = al.getJSONObject(i).getString("Updated");
	        			System.out.println(RalrarioUtil.ParseDate(updated));
	        		}    		
	    		}
	        	else {
	        		System.out.println("Error during request");
	        	}
	        		
	        } catch (UnknownHostException httpe) {
	            httpe.printStackTrace();
	            System.out.println("Error during URL request: probably no connection or wrong URL");
	        } catch (Exception e) {
	            e.printStackTrace();
	            Assert.fail("Error during GetDevices");
	        }				
		}

}
