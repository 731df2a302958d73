/*
 * Holds shared numeric limits for recent-item lists, username and password lengths, and the
 * minimum age.
 */
package com.dorvania.app;

/**
 * Constants used for this project
 */
public final class Constants {

    public static final int MAX_RECENT_ELEMENTS = 20;

    public static final int USERNAME_MIN_LENGTH = 5;

    public static final int PASSWORD_MIN_LENGTH = 6;

    public static final int MIN_AGE = 13;
}
