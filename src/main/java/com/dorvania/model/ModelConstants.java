package com.dorvania.model;

public class ModelConstants {

    /**
     * This is not final, so it can be reassigned at runtime, unlike every other constant here.
     */
    public static String DEFAULT_FONT = "MuseoSansCyrl500";
    public static final String DEFAULT_PACK_ID = "none";

    public static final String ID_USER_ME       = "me";         // just current user

    /**
     * Crowd ids start with '@'. User and channel ids do not.
     */
    public static final String ID_CROWD_FOLLOWERS = "@followers";   // people that follow you
    public static final String ID_CROWD_FOLLOWING = "@following";   // people you follow
    public static final String ID_CROWD_NEARBY    = "@nearby";      // nearby crowd
    public static final String ID_CROWD_SUGGESTED = "@suggested";
    public static final String ID_CROWD_SEARCH    = "@search";
    public static final String ID_CROWD_BLOCKED   = "@blocked";

    public static final String ID_CHANNEL_EXPLORE           = "explore";        // just entries in explore feed
    public static final String ID_CHANNEL_PUBLIC            = "public";         // just entries that are public
    public static final String ID_CHANNEL_PUBLIC_FOR_USER   = "public_for_user";// just entries that are public on a users profile
    public static final String ID_CHANNEL_TRAY              = "tray";
}
