/*
 * Builds a CoreApi client from the ConfigClass credentials, sends one delete request keyed by a
 * push message id, and prints the reply. The test fails only when an exception escapes, including
 * a JSON lookup error; a null reply is just printed.
 */
package com.ralrario.test;

import com.ralrario.CoreApi;
import com.ralrario.Credentials;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Test;

public class DeletePushMessage {

	@Test
    public void test() {
		Credentials credentials = new Credentials(ConfigClass.Username, ConfigClass.Password);
        CoreApi api = new CoreApi(ConfigClass.AppId, credentials);

        try{
        	
        	HashMap<String,Object> dic = new HashMap<String,Object>();
        	dic.put("PushMessageId", "YOUR_PUSH_MESSAGE_ID");
        	
        	JSONObject returnValue = api.DeletePushMessage(dic);
        	
            if (returnValue != null) {
            	    // getBoolean throws if Error is absent or not a boolean, which reaches the
            	    // catch and fails the test.
            	    if(returnValue.getBoolean("Error"))
            	    	System.out.println(returnValue.get("Error"));
            	    System.out.println(returnValue.get("Message"));
            } 
            else {
            	System.out.println("Error during request");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            Assert.fail("Error during DeletePushMessage");
        }
    }

}
