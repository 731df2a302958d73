/*
 * Carries an old and a new password as one value; the constructor sets both, and no code here
 * reads them back.
 */
package com.dorvania.model.internal.network.request;

public class ChangePasswordRequest {
	@SuppressWarnings("unused") private String oldPassword;
	@SuppressWarnings("unused") private String newPassword;

	public ChangePasswordRequest(String oldPassword, String newPassword) {
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}
}
