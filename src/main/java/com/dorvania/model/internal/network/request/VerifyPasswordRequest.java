/*
 * Request body carrying one password string, set in the constructor and returned by its getter.
 */
package com.dorvania.model.internal.network.request;

public class VerifyPasswordRequest {
	@SuppressWarnings("unused")
	private String password;

	public VerifyPasswordRequest(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}
}
