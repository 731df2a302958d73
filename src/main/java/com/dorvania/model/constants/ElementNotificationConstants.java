/*
 * Keys for the user and voted item IDs in element notifications.
 */
package com.dorvania.model.constants;

public class ElementNotificationConstants {
    public static final String USER_ID = "user_id";
    public static final String VOTED_ID = "voted_id";
}
