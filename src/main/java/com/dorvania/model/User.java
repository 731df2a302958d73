package com.dorvania.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user in the Yubl model. The fields that are not transient are sent, snake-cased, as the body
 * of a profile update.
 */
public class User {
    private String id;
    private String username;
    private String firstName;
    private String lastName;
    private boolean admin;
    private String biography;
    private String profileImage;
    private int following;
    private int followers;
    private String countryCode;
    private String phoneNumber;
    private String privacy;
    private boolean privateProfile;
    private UserType type;
    /**
     * Transient, so the fields below are left out of serialization. They are filled on the client
     * from other responses and the local store.
     */
    private transient List<Yubl> lastPublicYubls;
    private transient String relationshipFrom;
    private transient String relationshipTo;
    private transient Map<String, Property> properties = new HashMap<>();

    /**
     * For subclasses that are request bodies and have no id.
     */
    protected User() {
    }

    public User(String id) {
        this.id = id;
    }

    /** The user's unique ID */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    /** The number of users this user follows */
    public int getFollowing() {
        return following;
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    /** The number of users following this user */
    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /** The privacy filter value */
    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public boolean isPrivate() {
        return privateProfile;
    }

    public void setPrivate(boolean privateProfile) {
        this.privateProfile = privateProfile;
    }

    public UserType getType() {
        return type;
    }

    public void setType(UserType type) {
        this.type = type;
    }

    public List<Yubl> getLastPublicYubls() {
        return lastPublicYubls;
    }

    public void setLastPublicYubls(List<Yubl> lastPublicYubls) {
        this.lastPublicYubls = lastPublicYubls;
    }

    /** The relationship_from value of this user's Relationship */
    public String getRelationshipFrom() {
        return relationshipFrom;
    }

    public void setRelationshipFrom(String relationshipFrom) {
        this.relationshipFrom = relationshipFrom;
    }

    /**
     * The relationship_to value of this user's Relationship. Following this user sets it to
     * "following", or to "pendingRequest" while approval is pending.
     */
    public String getRelationshipTo() {
        return relationshipTo;
    }

    public void setRelationshipTo(String relationshipTo) {
        this.relationshipTo = relationshipTo;
    }

    /**
     * Client-side values, such as "distance" for nearby users. The map is live and never null.
     */
    public Map<String, Property> getProperties() {
        return properties;
    }

    /**
     * Equality is by id alone, so Crowd.put replaces a user with the same id. A user with a null id
     * equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object another) {
        return another instanceof User
                && id != null
                && id.equals(((User) another).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
