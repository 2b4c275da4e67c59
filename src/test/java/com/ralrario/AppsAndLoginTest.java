/*
 * Checks CoreApi's login and app handling against a server that StubTest seeds fresh for each
 * test. The cases are listing apps without an app id, logging in when javax.xml.bind cannot be
 * loaded, and what happens with bad or absent login data. Wrong credentials, or an app id the
 * account does not hold, are expected to make GetDevices return null. An empty app id or no
 * credentials must throw IllegalArgumentException instead.
 */
package com.ralrario;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.TimeZone;

import org.json.JSONArray;
import org.junit.Test;

import com.ralrario.test.ConfigClass;

/** Apps, login and the errors that stop a call. */
public class AppsAndLoginTest extends StubTest {

	@Test
	public void getAppsNeedsNoAppId() throws Exception {
		// GetApps is expected to work with a null app id, since it lists every app of the account.
		JSONArray apps = new CoreApi(null, new Credentials(ConfigClass.Username, ConfigClass.Password))
				.GetApps(params("Limit", "10", "Offset", "0"));

		assertEquals(asList("YOUR_APP_ID", "kT7pQ2WmNxBarra"), column(apps, "AppId"));
		// Created is parsed in UTC and compared as epoch milliseconds, so the result does not
		// depend on the machine's default zone.
		assertEquals(1393664400000L,
				RalrarioUtil.ParseDate(apps.getJSONObject(0).getString("Created"), TimeZone.getTimeZone("UTC")).getTime());
	}

	@Test
	public void aRuntimeWithoutJaxbStillLogsIn() throws Exception {
		// CoreApi and org.json alone, without javax.xml.bind, as on Java 11 and later
		ClassLoader noJaxb = new URLClassLoader(new URL[] { CoreApi.class.getProtectionDomain().getCodeSource().getLocation(),
				JSONArray.class.getProtectionDomain().getCodeSource().getLocation() }, null);
		// The null parent stops the loader from delegating to the test's class path, so it sees
		// only the bootstrap classes and these two locations.
		Class<?> credentials = noJaxb.loadClass(Credentials.class.getName());
		// Everything goes through reflection because classes from this loader are distinct from
		// the test's own CoreApi and Credentials and cannot be cast to them.
		Object api = noJaxb.loadClass(CoreApi.class.getName()).getConstructor(String.class, credentials).newInstance(
				ConfigClass.AppId, credentials.getConstructor(String.class, String.class).newInstance(ConfigClass.Username,
						ConfigClass.Password));

		for (int call = 0; call < 2; call++) {
			// The result's JSONArray class also comes from the other loader, so it is turned into
			// text with String.valueOf and parsed again here.
			assertEquals(5, new JSONArray(String.valueOf(api.getClass().getMethod("GetDevices").invoke(api))).length());
		}
	}

	@Test
	public void aWrongPasswordGivesNull() throws Exception {
		CoreApi api = new CoreApi(ConfigClass.AppId, new Credentials(ConfigClass.Username, "wrong"));

		// A refused login is expected to surface as null rather than as an exception.
		assertNull(api.GetDevices());
	}

	@Test
	public void anAppIdNotOfTheAccountGivesNull() throws Exception {
		CoreApi api = new CoreApi("NOT_AN_APP", new Credentials(ConfigClass.Username, ConfigClass.Password));

		assertNull(api.GetDevices());
	}

	@Test(expected = IllegalArgumentException.class)
	public void noAppIdThrowsBeforeAnyRequest() throws Exception {
		new CoreApi("", new Credentials(ConfigClass.Username, ConfigClass.Password)).GetDevices();
	}

	@Test(expected = IllegalArgumentException.class)
	public void noCredentialsThrowBeforeAnyRequest() throws Exception {
		new CoreApi(ConfigClass.AppId).GetDevices();
	}
}
