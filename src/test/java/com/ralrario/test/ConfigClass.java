package com.ralrario.test;

/**
 * BEFORE TEST EXECUTION INSERT VALID CREDENTIALS AN APP ID BELOW
 *
 */

public class ConfigClass {
	
	/**
	 * Fill the following variables with valid credentials and AppId
	 */
	public static String Username = "TestUser";
	/**
	 * Every test class reads these three static fields when it builds its Credentials and CoreApi.
	 */
	public static String Password = "pwd";
	public static String AppId = "YOUR_APP_ID";
}
