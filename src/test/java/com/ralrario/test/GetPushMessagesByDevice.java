/*
 * Lists push messages for one device id, ten per page from offset zero, and prints each message's
 * id, text and parsed date. A null result only prints a notice; exceptions, including JSON field
 * errors, fail the test.
 */
package com.ralrario.test;

import com.ralrario.CoreApi;
import com.ralrario.Credentials;
import com.ralrario.RalrarioUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Assert;
import org.junit.Test;

/**
 * IMPORTANT : Method returns array of push messages
 * */

public class GetPushMessagesByDevice {

	@Test
	public void test() {
		
		Credentials credentials = new Credentials(ConfigClass.Username, ConfigClass.Password);
        CoreApi api = new CoreApi(ConfigClass.AppId, credentials);
		
        // Runs before ParseDate is used in the loop below.
        RalrarioUtil.SetTimeZone("Europe/Rome");
        
        try{
        	/* Insert a valid DeviceId below 
        	 * */
			HashMap<String,Object> params = new HashMap<String,Object>();
		    params.put("DeviceId", "YOUR_DEVICE_ID");
		    params.put("Limit", "10");
		    params.put("Offset", "0"); 
		    
        	JSONArray returnValue = api.GetPushMessagesByDevice(params);
        	
            if (returnValue != null) {
            	// Each pass calls getJSONObject(i) once per field, all on the same element, so the
            	// output for every element is its id, message and date in that order.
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
            Assert.fail("Error during GetPushMessagesByDevice");
        }
	}

}
