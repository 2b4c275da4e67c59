/*
 * Fetches the app's tag filters through CoreApi with one string flag and prints each array
 * element; only an exception fails the test, while a null result just prints a message.
 */
package com.ralrario.test;

import com.ralrario.CoreApi;
import com.ralrario.Credentials;

import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Assert;
import org.junit.Test;

public class GetAppTagFilters {

	@Test
	public void test() {
		
		Credentials credentials = new Credentials(ConfigClass.Username, ConfigClass.Password);
        CoreApi api = new CoreApi(ConfigClass.AppId, credentials);

        try{
			HashMap<String,Object> params = new HashMap<String,Object>();
		    params.put("ReturnHistory", "True");
		    
        	JSONArray returnValue = api.GetAppTagFilters(params);
        	
            if (returnValue != null) {
            	// get(i) prints elements of any JSON type; an empty array prints nothing and the
            	// test still passes.
            	for(int i=0; i<returnValue.length();i++){
            				    System.out.println(returnValue.get(i));
            	}
            } 
            else {
            	System.out.println("Error during request");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            Assert.fail("Error during GetAppTagFilters");
        }
	}

}
