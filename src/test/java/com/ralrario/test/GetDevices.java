/*
 * Queries devices with a map holding paging values, two coordinate pairs, a date, a count and a
 * tag set, then prints each device's id, expiry, type and two parsed timestamps. The map mixes
 * value types: most entries are strings, LastPositionDate is a java.util.Date and Tags is a Set.
 * Only an exception reaching the catch fails the test.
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
 * IMPORTANT : Method returns array of devices
 * */

public class GetDevices {

    @Test
    public void test() {
        Credentials credentials = new Credentials(ConfigClass.Username, ConfigClass.Password);
        CoreApi api = new CoreApi(ConfigClass.AppId, credentials);
        
        // Called once, before the request and before any ParseDate call in the loop below.
        RalrarioUtil.SetTimeZone("Europe/Rome");
        
        try{
			HashMap<String,Object> params = new HashMap<String,Object>();
		    params.put("DeviceType", "3");
		    params.put("Limit", "10");
		    params.put("Offset", "0");
		    params.put("P1Latitude", "40.42163694648697");
		    params.put("P1Longitude", "10.299156188964844");
		    params.put("P2Latitude", "47.45030563100575");
		    params.put("P2Longitude", "15.368927001953125");
		    params.put("Expired", "True"); 
		    
		    Calendar cal = Calendar.getInstance();
		    // This means 6 June 2014 at 00:00:00.
		    // Milliseconds keep the current value, because set does not clear them.
		    cal.set(2014, Calendar.JUNE, 6, 0, 0, 0);
		    // getTime returns a new Date, so the map holds that fixed instant and later changes to
		    // cal do not reach it.
		    params.put("LastPositionDate", cal.getTime()); 
		    
		    params.put("LastPositionNumber", "1"); 
		    
		    // A HashSet keeps no order, so the tags reach CoreApi in unspecified order, and adding
		    // a duplicate would be dropped.
		    Set<String> tags = new HashSet<String>();
		    tags.add("Libra");
		    tags.add("Virgo");
		    params.put("Tags", tags);
        	JSONArray returnValue = api.GetDevices(params);
        	
            if (returnValue != null) {
            	for(int i=0; i<returnValue.length();i++){
            		System.out.println(returnValue.getJSONObject(i).get("DeviceId"));
            		System.out.println(returnValue.getJSONObject(i).get("Expired"));
            		System.out.println(returnValue.getJSONObject(i).get("DeviceType"));
            		// getJSONObject and getString throw if an element is not an object or lacks
            		// Created or Updated, which fails the test through the catch.
            		String timeString = returnValue.getJSONObject(i).getString("Created");
            		System.out.println(RalrarioUtil.ParseDate(timeString));
            		timeString = returnValue.getJSONObject(i).getString("Updated");
            		System.out.println(RalrarioUtil.ParseDate(timeString));
            	}
            } 
            else {
            	System.out.println("Error during request");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            Assert.fail("Error during GetDevices");
        }
    }

}
