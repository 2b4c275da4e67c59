/*
 * Tests CoreApi.AddTagFilter end to end. A client is built from the configured app id and
 * credentials and sent one device id with the tag Libra. The test prints the Error and Message
 * fields of the JSON reply. A null reply only prints a note, and only a non-network exception
 * fails the test.
 */
package com.ralrario.test;

import com.ralrario.CoreApi;
import com.ralrario.Credentials;

import java.net.UnknownHostException;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Test;

public class AddTagFilter {


    
	@Test
	public void test() {

        Credentials cr = new Credentials(ConfigClass.Username, ConfigClass.Password);
        CoreApi ca = new CoreApi(ConfigClass.AppId, cr);
        
        try {
        	HashMap<String, Object> map = new HashMap<String, Object>();
        	map.put("DeviceId", "jS0oE8PtHcVerde_E57F63B1-E43F-48F0-8A08-149F7168A1DE");
        	map.put("Tag","Libra");
        	
        	JSONObject al = ca.AddTagFilter(map);
        	
        	if (al != null) {
        		System.out.println(al.get("Error"));
        		System.out.println(al.get("Message"));
        	}
        	else {
        		System.out.println("Error during request");
        	}
        		
        } catch (UnknownHostException httpe) {
            // This is caught before the generic Exception branch, so a host lookup failure passes
            // the test with only a printed trace.
            httpe.printStackTrace();
            System.out.println("Error during URL request: probably no connection or wrong URL");
        } catch (Exception e) {
            e.printStackTrace();
            Assert.fail("Error during GetAppTagFilters");
        }
    }


}
