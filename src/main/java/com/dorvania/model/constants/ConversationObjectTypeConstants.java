/*
 * Type strings naming the four kinds of conversation object: text, marker, element and yubl.
 */
package com.dorvania.model.constants;

public class ConversationObjectTypeConstants {
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_MARKER = "marker";
    public static final String TYPE_ELEMENT = "element";
    public static final String TYPE_YUBL = "yubl";
}
