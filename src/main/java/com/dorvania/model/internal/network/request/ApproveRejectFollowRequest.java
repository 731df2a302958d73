/*
 * Request body wrapping one action string, fixed at construction, with no getter.
 */
package com.dorvania.model.internal.network.request;

public class ApproveRejectFollowRequest {
    @SuppressWarnings("unused") private String action;

    public ApproveRejectFollowRequest(String action) {
        this.action = action;
    }
}
