/*
 * Sends one push message with badge, sound and per-platform send flags, targeted by a tag set, and
 * prints the Error and Message fields of the reply. Only exceptions fail the test; a null reply is
 * printed, not asserted.
 */
package com.ralrario.test;

import com.ralrario.CoreApi;
import com.ralrario.Credentials;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Test;

public class SendPushMessage {

	@Test
	public void test() {
		Credentials credentials = new Credentials(ConfigClass.Username, ConfigClass.Password);
        CoreApi api = new CoreApi(ConfigClass.AppId, credentials);

        try{
        	
			HashMap<String,Object> params = new HashMap<String,Object>();
			params.put("Message", "Push message from java to all wp 2");
			params.put("Badge", "2");
			params.put("Push", "True");
			params.put("Sound", "Default");
			// All four platform flags are strings, and only SendWP is set to True; the other three
			// are False.
			params.put("SendIOS", "False");
			params.put("SendAndroid", "False");
			params.put("SendBB", "False");
			params.put("SendWP", "True");
			
			Set<String> tags = new HashSet<String>();
			tags.add("Virgo");
			params.put("Tags", tags);
			
        	JSONObject returnValue = api.SendPushMessage(params);
        	
            if (returnValue != null) {
            	// get throws if Error or Message is missing, which is caught and fails the test.
            	System.out.println(returnValue.get("Error"));
                System.out.println(returnValue.get("Message"));
            } 
            else {
            	System.out.println("Error during request");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            Assert.fail("Error during SendPushMessage");
        }
	}

}
