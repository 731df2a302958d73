/*
 * Mutable request body with a private-profile flag and a privacy string. Each is written by its
 * own setter, and neither can be read back.
 */
package com.dorvania.model.internal.network.request;

public class Privacy {
    @SuppressWarnings("unused") private boolean private_profile;
    @SuppressWarnings("unused") private String privacy;

    public void setPrivacy(String newValue) {
        this.privacy = newValue;
    }

    public void setIsPrivate(boolean newValue) {
        private_profile = newValue;
    }
}
