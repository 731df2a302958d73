/*
 * Builds a fixed-shape User-Agent string from a hard-coded app name and version, the OS release,
 * the device manufacturer and model, and the default locale's language and country.
 */
package com.dorvania.app.network;

import android.os.Build;
import android.support.annotation.NonNull;

import java.util.Locale;

public class UserAgentHelper {

    private static final String APP_NAME = "Yubl";
    private static final String OS_NAME = "Android";

    private static final String USER_AGENT_FORMAT = "%s/%s (%s/%s; %s/%s; %s_%s)";

    private UserAgentHelper() {
    }

    @NonNull
    public static String createUserAgent() {

        Locale locale = Locale.getDefault();

        // With an en_US default locale the string ends in "en_US)". A locale without a country
        // leaves the part after the underscore empty.
        return String.format(locale, USER_AGENT_FORMAT, APP_NAME, "1.9.0",
                OS_NAME, Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL,
                locale.getLanguage(), locale.getCountry());

    }

}
