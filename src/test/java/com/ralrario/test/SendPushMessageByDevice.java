/*
 * Sends one push message to an explicit set of device ids instead of tags or platform flags, and
 * prints the reply's Error and Message fields. The test fails only if an exception reaches the
 * catch.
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

public class SendPushMessageByDevice {

	@Test
	public void test() {
		Credentials credentials = new Credentials(ConfigClass.Username, ConfigClass.Password);
        CoreApi api = new CoreApi(ConfigClass.AppId, credentials);

        try{
			HashMap<String,Object> params = new HashMap<String,Object>();
			params.put("Message", "Push message to android from java");
			params.put("Badge", "2");
			params.put("Push", "True");
			params.put("Sound", "Default");
			
			// Devices is a Set, so repeated ids collapse to one entry before the call.
			Set<String> devices = new HashSet<String>();
			devices.add("YOUR_DEVICE_ID");
			params.put("Devices", devices);
			
        	JSONObject returnValue = api.SendPushMessageByDevice(params);
        	
            if (returnValue != null) {
            	// Unlike getBoolean, get returns the Error value whatever its type, but still
            	// throws if the key is absent.
            	System.out.println(returnValue.get("Error"));
                System.out.println(returnValue.get("Message"));
            } 
            else {
            	System.out.println("Error during request");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            Assert.fail("Error during SendPushMessageByDevice");
        }
	}

}
