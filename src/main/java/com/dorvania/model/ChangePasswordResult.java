package com.dorvania.model;

/***
 * <p/>
 * Server response for the user changing his password
 */
public class ChangePasswordResult
{
	private String access_token;
	private String message;

	/**
	 * There are no setters; the fields stay null unless filled while reading the server response.
	 */
	public ChangePasswordResult()
	{
	}

	public String getAccessToken()
	{
		return access_token;
	}

	public String getMessage()
	{
		return message;
	}
}
