package com.dorvania.model.internal.network.request;

/**
 * Login body; either the username or the phone number identifies the account.
 */
public class LoginRequest {
	@SuppressWarnings("unused") private String username;
	@SuppressWarnings("unused") private String phoneNumber;
	@SuppressWarnings("unused") private String password;
	@SuppressWarnings("unused") private String deviceToken;

	public LoginRequest(String username, String phoneNumber, String password, String deviceToken) {
		this.username = username;
		this.phoneNumber = phoneNumber;
		this.password = password;
		this.deviceToken = deviceToken;
	}
}
