/*
 * Property key names for elements: labels, users, asset ids and URLs, colours, position and size,
 * fonts, nearby coordinates and extras, plus nested keys for user fields, extra fields and the
 * initial values kept for transforms.
 */
package com.dorvania.model.constants;

public class PropertyConstants {
    public static final String PROPERTY_LABEL = "label";
    public static final String PROPERTY_LABEL_WITH_WRAPPING = "label_with_wrapping";
    public static final String PROPERTY_USER_NAME = "user_name";
    public static final String PROPERTY_ASSET_ID = "asset_identifier";
    public static final String PROPERTY_USER_ID = "user_id";
    public static final String PROPERTY_ASSET_URL = "asset_url";
    public static final String PROPERTY_BACKGROUND_COLOR = "background_color";

    /**
     * Holds locations, the same string as the state and metadata locations keys.
     */
    public static final String PROPERTY_LOCATIONS = "locations";

    /**
     * Geometry and look keys for centre point, rotation, justification, size, scale, alpha and
     * colour.
     */
    public static final String PROPERTY_CENTER_X = "center_x";
    public static final String PROPERTY_CENTER_Y = "center_y";
    public static final String PROPERTY_ROTATION = "rotation";
    public static final String PROPERTY_JUSTIFICATION = "justification";
    public static final String PROPERTY_HEIGHT = "height";
    public static final String PROPERTY_WIDTH = "width";
    public static final String PROPERTY_SCALE = "scale";
    public static final String PROPERTY_ALPHA = "alpha";
    public static final String PROPERTY_COLOR = "color";
    public static final String PROPERTY_CHANGED_COLOR = "color_changed";

    public static final String PROPERTY_FONT_NAME = "font_name";
    /**
     * Short keys lat and lon, unlike the full latitude and longitude keys in Extra.
     */
    public static final String PROPERTY_LAT_NEARBY = "lat";
    public static final String PROPERTY_LON_NEARBY = "lon";
    public static final String PROPERTY_EXTRAS = "extras";
    public static final String PROPERTY_PACK_ID = "pack_id";

    public static class User {
        public static final String DISTANCE = "distance";
        public static final String BLOCKED = "blocked";
    }

    /**
     * Second set of keys, for address, latitude, longitude, name and elements.
     */
    public static class Extra {
        public static final String ADDRESS = "address";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String NAME = "name";
        public static final String ELEMENTS = "elements";
    }

    // constants for transforms
    public static final String PROPERTY_TRANS_INITIAL_BACKGROUND_COLORS = "initial_bg_colors";
    public static final String PROPERTY_TRANS_INITIAL_SCALE = "initial_scale";
    public static final String PROPERTY_TRANS_INITIAL_COUNT = "initial_count";
}
