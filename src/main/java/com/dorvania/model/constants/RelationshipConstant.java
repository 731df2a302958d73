/*
 * States of a follow relationship between users: following, not following, or a request pending on
 * either side.
 */
package com.dorvania.model.constants;

public class RelationshipConstant {
    public static final String FOLLOWING = "following";
    public static final String PENDING_REQUEST = "pendingRequest";
    public static final String PENDING_APPROVAL = "pendingApproval";
    public static final String NOT_FOLLOWING = "notFollowing";
}
