/*
 * Holds string constants for naming feed and element views. The FEED_YUBL entries are
 * String.format patterns that take two or three positional arguments. The YUBL_ELEMENT entries are
 * plain prefixes ending in an underscore, so an identifier can be concatenated after them.
 */
package com.dorvania.app.automation;

public final class AutomationKeys {
    public static final String FEED_YUBL = "%1$s_%2$s";
    /**
     * Example: String.format(FEED_YUBL_CREATOR, "a", "b", "c") gives "a_b_creator_c". Only the
     * creator, creator timestamp and chathead patterns use the third argument.
     */
    public static final String FEED_YUBL_CREATOR = "%1$s_%2$s_creator_%3$s";
    public static final String FEED_YUBL_CREATOR_TIMESTAMP = "%1$s_%2$s_creator_timestamp_%3$s";
    public static final String FEED_YUBL_MORE_ICON = "%1$s_%2$s_more_icon";
    public static final String FEED_YUBL_STARRED_BY_TEXT = "%1$s_%2$s_starred_by_text";
    public static final String FEED_YUBL_STAR_COUNT_TEXT = "%1$s_%2$s_star_count_text";
    public static final String FEED_YUBL_STAR_ICON = "%1$s_%2$s_star_icon";
    public static final String FEED_YUBL_CREATOR_CHATHEAD = "%1$s_%2$s_chathead_%3$s";
    public static final String YUBL_ELEMENT_HERE_I_AM_LOCATION = "yubl_element_here_i_am_location_";
    /**
     * Each badge prefix extends its element's prefix, so a string that starts with the badge
     * prefix also starts with the plain one.
     */
    public static final String YUBL_ELEMENT_HERE_I_AM_LOCATION_BADGE = "yubl_element_here_i_am_location_badge_";
    public static final String YUBL_ELEMENT_COUNT_ME_IN = "yubl_element_count_me_in_";
    public static final String YUBL_ELEMENT_COUNT_ME_IN_BADGE = "yubl_element_count_me_in_badge_";
    public static final String YUBL_ELEMENT_SINGLE_VOTE_RADIO_BUTTON = "yubl_element_single_vote_radio_button_";
    public static final String YUBL_ELEMENT_SINGLE_VOTE_RADIO_BUTTON_BADGE = "yubl_element_single_vote_radio_button_badge_";
    public static final String YUBL_ELEMENT_LINKED_VOTE_RADIO_BUTTON = "yubl_element_linked_vote_radio_button_";
    public static final String YUBL_ELEMENT_LINKED_VOTE_RADIO_BUTTON_BADGE = "yubl_element_linked_vote_radio_button_badge_";
    public static final String YUBL_ELEMENT_TEXT = "yubl_element_text_";
    public static final String YUBL_ELEMENT_STICKER = "yubl_element_sticker_";
    public static final String YUBL_ELEMENT_WEB_LINK = "yubl_element_web_link_";

    /**
     * The private constructor keeps the class a pure constant holder with no instances.
     */
    private AutomationKeys() {
        // prevent instantiation
    }
}
