/*
 * Request body holding a list of user strings given to the constructor; it has no getters.
 */
package com.dorvania.model.internal.network.request;

import java.util.List;

public class CreateConversationRequest {
	@SuppressWarnings("unused") private List<String> users;

	public CreateConversationRequest(List<String> users) {
		this.users = users;
	}
}
