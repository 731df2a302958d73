/*
 * Request body carrying one code string, set in the constructor and returned by its getter.
 */
package com.dorvania.model.internal.network.request;

public class SubmitSMSVerificationCodeRequest {
	@SuppressWarnings("unused")
	private String code;

	public SubmitSMSVerificationCodeRequest(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
