/*
 * The key name message and two of its values, for a blocked user and a user not found.
 */
package com.dorvania.model.constants;

public class ApiConstants {
    public static final String RETURN_KEY_MESSAGE = "message";
    public static final String RETURN_VALUE_USER_BLOCKED = "User blocked";
    public static final String RETURN_VALUE_USER_NOT_FOUND = "User not found";
}
