/*
 * Request body pairing a device token string with a push flag. Both are set only in the
 * constructor and read through the two getters.
 */
package com.dorvania.model.internal.network.request;

public class DeviceTokenRequest {
	@SuppressWarnings("unused") private String deviceToken;

	@SuppressWarnings("unused")
	private boolean push;

	public DeviceTokenRequest(String deviceToken, boolean push) {
		this.deviceToken = deviceToken;
		this.push = push;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public boolean isPush() {
		return push;
	}
}
