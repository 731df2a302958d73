/*
 * Stores one user's interaction with an element as a fixed user, option and update time, with an
 * optional location added after construction. setLocation does not edit the current location but
 * replaces it with a new Location, whose coordinates cannot change.
 */
package com.dorvania.model;

import java.util.Date;

/**
 * A user's interaction with an element: a vote for an option, a check-in or a shared location.
 */
public class Interaction {
    private final User user;
    private final String option;
    private final Date updateAt;
    /**
     * Stays null unless setLocation is called.
     */
    private Location location;

    public Interaction(User user, String option, Date updateAt) {
        this.user = user;
        this.option = option;
        this.updateAt = updateAt;
    }

    public User getUser() {
        return user;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Each call builds a fresh Location, so a Location returned earlier by getLocation keeps its
     * old coordinates.
     */
    public void setLocation(double latitude, double longitude) {
        this.location = new Location(latitude, longitude);
    }

    public static class Location {
        private final double latitude;
        private final double longitude;

        public Location(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
