package com.ralrario;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;

import com.ralrario.stub.StubServer;
import com.ralrario.test.ConfigClass;

/**
 * Starts a fresh stand-in from stubs/seed.json for each test and points CoreApi at it; api() is
 * CoreApi with ConfigClass's account, as the Sample builds it.
 */
public abstract class StubTest {
	private StubServer server;

	@Before
	public void startStub() throws Exception {
		server = new StubServer(0, new File("stubs/seed.json"));
		// This must be set before api() runs, because CoreApi reads the property when it is
		// constructed.
		System.setProperty("ralrario.api.url", server.url());
	}

	@After
	public void stopStub() {
		// Each test's server is stopped here, and the next test starts a new one from the seed
		// file.
		server.stop();
	}

	protected CoreApi api() {
		return new CoreApi(ConfigClass.AppId, new Credentials(ConfigClass.Username, ConfigClass.Password));
	}

	protected static HashMap<String, Object> params(Object... keysAndValues) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			// Arguments alternate key, then value. An odd count throws
			// ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
			params.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}

	/** The values under key of each object in the list. */
	protected static List<Object> column(JSONArray list, String key) {
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < list.length(); i++) {
			// A missing key throws JSONException instead of adding null.
			values.add(list.getJSONObject(i).get(key));
		}
		return values;
	}
}
