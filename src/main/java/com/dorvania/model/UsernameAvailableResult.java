/*
 * Mutable holder for the result of a username availability check (available, unavailable or
 * reserved). availability is null until set.
 */
package com.dorvania.model;

public class UsernameAvailableResult {
    public static enum AvailabilityType {
        AVAILABLE,
        UNAVAILABLE,
        RESERVED;
    }

    private AvailabilityType availability;

    public AvailabilityType getAvailability() {
        return availability;
    }

    public void setAvailability(AvailabilityType availability) {
        this.availability = availability;
    }
}
