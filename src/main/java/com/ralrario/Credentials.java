package com.ralrario;

/**
 * The account's login, sent by CoreApi as Basic authorization on every request.
 */
public class Credentials {
	/**
	 * Both values are set once by the constructor and never changed. Neither is checked for null.
	 */
	private String username;
	private String password;

	public Credentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
