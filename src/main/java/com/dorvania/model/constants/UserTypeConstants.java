/*
 * User type names, from creator and contributor through celebrity, staff and brand to standard.
 */
package com.dorvania.model.constants;

public class UserTypeConstants {
    public final static String CREATOR = "creator";
    public final static String CONTRIBUTOR = "contributor";
    public final static String CELEBRITY = "celebrity";
    public final static String STAFF = "staff";
    public final static String BRAND = "brand";
    public final static String STANDARD = "standard";
}
