/*
 * Uppercase names for in-app notification kinds: YUBL, LOGOUT and UNKNOWN.
 */
package com.dorvania.model.constants;

public class InAppNotificationConstants {
    public static final String YUBL_ID = "YUBL";
    public static final String LOGOUT = "LOGOUT";
    public static final String UNKNOWN = "UNKNOWN";
}
