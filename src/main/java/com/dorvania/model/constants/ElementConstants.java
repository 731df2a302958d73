/*
 * Type strings for the element kinds, from radio groups and buttons to stickers, text, sprites and
 * video.
 */
package com.dorvania.model.constants;

public class ElementConstants {
    //elements
    public static final String ELEMENT_RADIO_GROUP = "radioGroup";
    /**
     * Its value is radioOption, so lookups by this constant match that key.
     */
    public static final String ELEMENT_TEXT_BUTTON = "radioOption";
    public static final String ELEMENT_WEB_LINK_BUTTON = "webLinkButton";
    public static final String ELEMENT_SIMPLE_LOCATION_BUTTON = "simpleLocationButton";
    public static final String ELEMENT_I_AM_HERE_WHERE_ARE_YOU_BUTTON = "iAmHereWhereAreYouButton";
    public static final String ELEMENT_STICKER = "sticker";
    public static final String ELEMENT_TEXT = "text";
    public static final String ELEMENT_SPRITE = "sprite";
    public static final String ELEMENT_VIDEO = "video";
}
