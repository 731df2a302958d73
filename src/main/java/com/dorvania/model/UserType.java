package com.dorvania.model;

/**
 * The kind of a user account. The name is one of the UserTypeConstants values, such as
 * "standard" or "celebrity".
 */
public class UserType {
    private String name;
    private boolean verified;
    private boolean show;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
