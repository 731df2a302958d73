/*
 * Names the columns of the user table. OfflineDBOpenHelper creates the table with them, the saver
 * filters on USER_ID, and RelationshipColumnsIndex resolves positions by them. Extending
 * BaseColumns adds _ID, which the helpers use to find the existing row.
 */
package com.dorvania.model.internal.offline;

import android.provider.BaseColumns;

interface UserColumns extends BaseColumns {
    String USER_ID = "user_id";
    String USERNAME = "username";
    String FIRST_NAME = "first_name";
    String LAST_NAME = "last_name";
    String ADMIN = "admin";
    String BIOGRAPHY = "biography";
    String PROFILE_IMAGE = "profile_image";
    String FOLLOWING = "following";
    String FOLLOWERS = "followers";
    String LAST_PUBLIC_YUBLS = "last_public_yubls";
    String COUNTRY_CODE = "country_code";
    String PHONE_NUMBER = "phone_number";
    String PRIVATE_PROFILE = "private_profile";
    String PRIVACY = "privacy";
    String USER_TYPE_NAME = "user_type_name";
    String USER_TYPE_VERIFIED = "user_type_verified";
    String USER_TYPE_SHOW = "user_type_show";
    String RELATIONSHIP_FROM = "relationship_from";
    String RELATIONSHIP_TO = "relationship_to";

    /**
     * Lists _ID followed by every column, in the order createUsersTable declares them, for use as
     * a full-row projection. A new column must be added here as well as in the table definition,
     * or full-row reads will not return it.
     */
    String[] ALL_COLUMNS = {
            _ID,
            USER_ID,
            USERNAME,
            FIRST_NAME,
            LAST_NAME,
            ADMIN,
            BIOGRAPHY,
            PROFILE_IMAGE,
            FOLLOWING,
            FOLLOWERS,
            LAST_PUBLIC_YUBLS,
            COUNTRY_CODE,
            PHONE_NUMBER,
            PRIVATE_PROFILE,
            PRIVACY,
            USER_TYPE_NAME,
            USER_TYPE_VERIFIED,
            USER_TYPE_SHOW,
            RELATIONSHIP_FROM,
            RELATIONSHIP_TO
    };
}
