/*
 * Holds one availability flag, which is false unless set.
 */
package com.dorvania.model;

public class PhoneNumberAvailability {

    private boolean available;

    public boolean isAvailable() {
        return available;
    }

}
