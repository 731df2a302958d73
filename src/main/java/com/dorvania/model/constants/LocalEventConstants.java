/*
 * Property keys for conversation, yubl and user IDs carried by local events.
 */
package com.dorvania.model.constants;

public class LocalEventConstants {
    public static final String PROPERTY_CONVERSATION_ID = "conversation_id";
    public static final String PROPERTY_YUBL_ID = "yubl_id";
    public static final String PROPERTY_USER_ID = "user_id";
}
