/*
 * Server reply to an account deletion, carrying only a status string.
 */
package com.dorvania.model;

public class DeleteAccountResponse
{
	private String status;

	public DeleteAccountResponse()
	{
		super();
	}

	public String getStatus()
	{
		return status;
	}
}
