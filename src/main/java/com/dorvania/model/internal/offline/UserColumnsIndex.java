/*
 * Resolves, once per Cursor, the column position of each user field so rows can be read by index
 * instead of looking up a name for every row. The constructor asks the cursor for each column name
 * and stores the answer in a final field. A column missing from the query's projection gets -1, so
 * callers reading an optional column must check for that. The positions belong to the cursor they
 * came from and do not carry over to a cursor with a different projection.
 */
package com.dorvania.model.internal.offline;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

class UserColumnsIndex
{
    /**
     * Position of the platform's standard _ID column, looked up through BaseColumns rather than a
     * literal name.
     */
    public final int id;

    public final int userId;
    public final int username;
    public final int firstName;
    public final int lastName;
    public final int admin;
    public final int biography;
    public final int profileImage;
    public final int following;
    public final int followers;
    public final int lastPublicYubls;
    public final int countryCode;
    public final int phoneNumber;
    public final int privateProfile;
    public final int privacy;
    public final int userTypeName;
    public final int userTypeVerified;
    public final int userTypeShow;
    public final int relationshipFrom;
    public final int relationshipTo;

    /**
     * Lookups match exact column names, so these literal strings must agree with the names used
     * when the user rows were queried.
     */
    public UserColumnsIndex(@NonNull Cursor cursor)
    {
        id = cursor.getColumnIndex(BaseColumns._ID);
        userId = cursor.getColumnIndex("user_id");
        username = cursor.getColumnIndex("username");
        firstName = cursor.getColumnIndex("first_name");
        lastName = cursor.getColumnIndex("last_name");
        admin = cursor.getColumnIndex("admin");
        biography = cursor.getColumnIndex("biography");
        profileImage = cursor.getColumnIndex("profile_image");
        following = cursor.getColumnIndex("following");
        followers = cursor.getColumnIndex("followers");
        lastPublicYubls = cursor.getColumnIndex("last_public_yubls");
        countryCode = cursor.getColumnIndex("country_code");
        phoneNumber = cursor.getColumnIndex("phone_number");
        privateProfile = cursor.getColumnIndex("private_profile");
        privacy = cursor.getColumnIndex("privacy");
        userTypeName = cursor.getColumnIndex("user_type_name");
        userTypeVerified = cursor.getColumnIndex("user_type_verified");
        userTypeShow = cursor.getColumnIndex("user_type_show");
        relationshipFrom = cursor.getColumnIndex("relationship_from");
        relationshipTo = cursor.getColumnIndex("relationship_to");
     }
}
