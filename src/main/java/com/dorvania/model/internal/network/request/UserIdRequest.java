/*
 * Request body wrapping a single user_id string supplied at construction, with no getter.
 */
package com.dorvania.model.internal.network.request;

public class UserIdRequest {
    @SuppressWarnings("unused") private String user_id;

    public UserIdRequest(String user_id) {
        this.user_id = user_id;
    }
}
