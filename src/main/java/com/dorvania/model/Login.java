/*
 * Holds a login response's access token, status and activation flag, each exposed by a getter;
 * activated defaults to false.
 */
package com.dorvania.model;

/**
 * DataModel for login response
 */
public class Login {

    private String access_token;
    private String status;
    private boolean activated;

    public String getAccessToken() {
        return access_token;
    }

    public String getStatus() {
        return status;
    }

    public boolean isActivated() {
        return activated;
    }

}
