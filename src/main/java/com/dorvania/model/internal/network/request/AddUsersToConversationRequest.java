/*
 * Request body holding one list of user strings, set through the constructor and never read back
 * by this class.
 */
package com.dorvania.model.internal.network.request;

import java.util.List;

public class AddUsersToConversationRequest {
	@SuppressWarnings("unused") private List<String> users;

	public AddUsersToConversationRequest(List<String> users) {
		this.users = users;
	}
}
