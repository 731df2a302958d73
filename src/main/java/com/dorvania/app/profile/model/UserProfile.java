/*
 * Read-only holder for one user profile. No constructor or setter assigns the fields, so values
 * arrive only through reflection, such as a JSON converter filling them from a response. Any field
 * left unfilled keeps Java's default of null, 0 or false.
 */
package com.dorvania.app.profile.model;

public class UserProfile {

    private String id;
    private String displayName;
    private String username;
    private String firstName;
    private String lastName;
    private String biography;
    private String profileImage;
    /**
     * Counts are plain ints, so a missing value reads as 0, not as unknown.
     */
    private int starredYubls;
    private int postedYubls;
    private int followers;
    private int following;
    private boolean isCurrentUser;
    private boolean isVerified;
    private boolean isPrivate;
    /**
     * Both relationship values stay raw strings; nothing here parses or checks them.
     */
    private String fromLoggedInUser;
    private String toFromLoggedInUser;
    private boolean canChatWith;
    private String type;
    /**
     * Kept as the raw string, with no date parsing.
     */
    private String createdAt;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBiography() {
        return biography;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public int getFollowers() {
        return followers;
    }

    public int getFollowing() {
        return following;
    }

    public int getStarredYubls() {
        return starredYubls;
    }

    public int getPostedYubls() {
        return postedYubls;
    }

    public String getType() {
        return type;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isCurrentUser() {
        return isCurrentUser;
    }

    public String getFromLoggedInUser() {
        return fromLoggedInUser;
    }

    public boolean isCanChatWith() {
        return canChatWith;
    }

    public String getToFromLoggedInUser() {
        return toFromLoggedInUser;
    }
}
