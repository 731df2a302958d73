/*
 * Event type names and the property keys that carry their payloads, for element, asset,
 * background, touch and posting events; ElementUpdate lists the kinds of change made to an
 * element.
 */
package com.dorvania.model.constants;

public class EventConstants {
    public static final String EVENT_TYPE_ASSET_UPDATED = "asset_updated";
    public static final String EVENT_TYPE_BACKGROUND_UPDATED = "background_updated";
    public static final String EVENT_TYPE_DELETED = "element_deleted";
    public static final String EVENT_TYPE_SELECTED = "element_selected";
    public static final String EVENT_TYPE_DESELECTED = "element_deselected";

    public static final String EVENT_PROPERTY_CONVERSATION_OBJECT_WRAPPER = "cow";
    public static final String EVENT_PROPERTY_BACKGROUND = "background";
    public static final String EVENT_PROPERTY_ELEMENT = "element";
    public static final String EVENT_PROPERTY_ASSET = "asset";
    /**
     * An event type, though placed among the property keys.
     */
    public static final String EVENT_TYPE_ASSET_ERROR = "asset_error";
    public static final String EVENT_PROPERTY_TOUCH = "touch";
    /**
     * Shares the value touch with EVENT_PROPERTY_TOUCH, so the string alone cannot show whether a
     * type or a property key was meant.
     */
    public static final String EVENT_TYPE_TOUCH = "touch";
    public static final String EVENT_TYPE_TAP = "tap";
    public static final String EVENT_TYPE_LONG_TAP = "long_tap";

    public static final String EVENT_TYPE_YUBL_POSTED = "yubl_posted";

    /**
     * Final nested holder grouping the element change names, from moves and resizes to text font,
     * alignment, colour and content.
     */
    public static final class ElementUpdate {
        public static final String MOVED = "moved";
        public static final String TRANSFORMED = "transformed";
        public static final String RESIZE_STARTED = "resize_started";
        public static final String RESIZED = "resized";
        public static final String TEXT_FONT_CHANGED = "text_font_changed";
        public static final String TEXT_ALIGNMENT_CHANGED = "text_alignment_changed";
        public static final String TEXT_COLOR_CHANGED = "text_color_changed";
        public static final String TEXT_EDITED = "text_edited";
    }
}
