/*
 * Key names for an element's state record, with nested classes for the keys inside its metadata
 * and its interaction counts.
 */
package com.dorvania.model.constants;

public class ElementStateConstants {
    public static final String TYPE = "type";
    public static final String ID = "id";
    public static final String YUBL_ID = "yubl_id";
    public static final String USER_ID = "user_id";
    public static final String LOCATION = "location";
    public static final String INTERACTIONS = "interactions";
    public static final String TIMESTAMP = "timestamp";
    public static final String LOCATIONS = "locations";
    public static final String METADATA = "metadata";
    public static final String VOTED_BY_ME = "voted_by_me";

    public static class MetaData {
        public static final String LAST_USERS = "last_users";
        public static final String VOTES = "votes";
        public static final String CHECKINS = "checkins";
        /**
         * Same value as the outer LOCATIONS key, so only the nesting level tells the two apart.
         */
        public static final String LOCATIONS = "locations";

        public static class Interactions {
            public static final String COUNT = "count";
        }
    }
}
