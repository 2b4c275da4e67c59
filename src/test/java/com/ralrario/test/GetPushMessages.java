/*
 * Requests push messages for one device type near a single latitude/longitude point, with paging,
 * a position date and a count, and prints each message's id, text and parsed Date. Results go to
 * standard output only; the test fails just when an exception is caught.
 */
package com.ralrario.test;

import com.ralrario.CoreApi;
import com.ralrario.Credentials;
import com.ralrario.RalrarioUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Assert;
import org.junit.Test;

/**
 * IMPORTANT : Method returns array of push messages
 * */

public class GetPushMessages {

	@Test
	public void test() {
		Credentials credentials = new Credentials(ConfigClass.Username, ConfigClass.Password);
        CoreApi api = new CoreApi(ConfigClass.AppId, credentials);
		
        // Set once, before the request and before the ParseDate calls in the loop.
        RalrarioUtil.SetTimeZone("Europe/Rome");
        
        try{
        	
			HashMap<String,Object> params = new HashMap<String,Object>();
		    params.put("DeviceType", "1");
		    params.put("Limit", "10");
		    params.put("Offset", "0");
		    params.put("Latitude", "45.44085"); 
		    params.put("Longitude", "12.31552");
		    
		    Calendar cal = Calendar.getInstance();
		    // This is 7 June 2014 at 00:00:00.
		    cal.set(2014, Calendar.JUNE, 7, 0, 0, 0);
		    // The date is stored as a Date object, unlike the string-valued entries around it.
		    params.put("LastPositionDate", cal.getTime()); 

		    params.put("LastPositionNumber", "1"); 
		    
		    Set<String> tags = new HashSet<String>();
		    tags.add("Libra");
		    tags.add("Virgo");

        	JSONArray returnValue = api.GetPushMessages(params);
        	
            if (returnValue != null) {
            	// An empty array skips the loop and the test passes; a missing Date field makes
            	// getString throw and fails it.
            	for(int i=0; i<returnValue.length();i++){
            		System.out.println(returnValue.getJSONObject(i).get("PushMessageId"));
            		System.out.println(returnValue.getJSONObject(i).get("Message"));
            		String timeString = returnValue.getJSONObject(i).getString("Date");
            		System.out.println(RalrarioUtil.ParseDate(timeString));
            	}
            } 
            else {
            	System.out.println("Error during request");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            Assert.fail("Error during GetPushMessages");
        }
	}

}
