/*
 * Asks CoreApi.DeleteDevices to remove three fixed device ids, passed as a Set under the Devices
 * key. It prints the reply's Error, Message and StringParam1 fields. The test fails only when an
 * exception other than UnknownHostException escapes.
 */
package com.ralrario.test;

import com.ralrario.CoreApi;
import com.ralrario.Credentials;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Test;

public class DeleteDevices {
    
	@Test
	public void test() {
		
		 Credentials cr = new Credentials(ConfigClass.Username, ConfigClass.Password);
	        CoreApi ca = new CoreApi(ConfigClass.AppId, cr);
	        
	        try {
	        	HashMap<String, Object> map = new HashMap<String, Object>();
	        	// A HashSet drops repeated ids, so adding the same id twice would still send it
	        	// once, and the order of its ids is unspecified.
	        	Set<String> devicetodelete = new HashSet<String>();
	        	devicetodelete.add("jS0oE8PtHcVerde_05CD0C12-35A7-4123-8E9F-AA74FF418A18");
	        	devicetodelete.add("jS0oE8PtHcVerde_0FDFED66-3CD6-4208-BAA1-90968D1AFA01");
	        	devicetodelete.add("jS0oE8PtHcVerde_7a6ff0f023039299");

	        	map.put("Devices", devicetodelete);
	        	
	        	JSONObject al = ca.DeleteDevices(map);
	        	
	        	if (al != null) {
	        		System.out.println(al.get("Error"));
	        		System.out.println(al.get("Message"));
	        		// Concatenation turns the StringParam1 value into text whatever its JSON type,
	        		// so a reply value of 2 prints "deleted 2 devices".
	        		System.out.println("deleted " + al.get("StringParam1") + " devices");
	        		
	        	}
	        	else {
	        		System.out.println("Error during request");
	        	}
	        		
	        } catch (UnknownHostException httpe) {
	            httpe.printStackTrace();
	            System.out.println("Error during URL request: probably no connection or wrong URL");
	        } catch (Exception e) {
	            e.printStackTrace();
	            Assert.fail("Error during DeleteDevices");
	        }		
	}

}
