/*
 * Action names for password verification and change and for blocking or unblocking a user.
 */
package com.dorvania.model.constants;

public class UriActionConstants {
    public static final String ACTION_VERIFY_PASSWORD = "verify_password";
    public static final String ACTION_CHANGE_PASSWORD = "change_password";
    public static final String ACTION_BLOCK = "block";
    public static final String ACTION_UNBLOCK = "unblock";
}
