/*
 * Carries a status string that is read through its getter and never set here.
 */
package com.dorvania.model;

public class LeaveConversationResponse {

    private String status;

    public String getStatus() {
        return this.status;
    }
}
