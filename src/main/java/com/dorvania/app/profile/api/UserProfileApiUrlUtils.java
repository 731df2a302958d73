/*
 * Builds the base URL for the user profile API from an environment name, with a system property
 * overriding the built-in per-environment hosts.
 */
package com.dorvania.app.profile.api;

public class UserProfileApiUrlUtils {

    private UserProfileApiUrlUtils() {
        throw new IllegalStateException("Non instantiable");
    }

    public static String getUserProfileUrl(String environment) {
        // System property yubl.server serves every environment from that server's "/userprofile-api/<environment>/".
        String server = System.getProperty("yubl.server");
        // Every returned URL ends in a slash so that a relative path such as {userId} appends to
        // it, e.g. server S and environment dev give S/userprofile-api/dev/.
        if (server != null) return server + "/userprofile-api/" + environment + "/";
        switch (environment) {
            case "dev":
                return "https://userprofile-api.internal-host.example/dev/";
            case "test":
                return "https://userprofile-api.internal-host.example/test/";
            case "staging":
                return "https://userprofile-api.internal-host.example/staging/";
            case "demo":
                return "https://userprofile-api.internal-host.example/demo/";
            case "prod":
                return "https://userprofile-api.app-host.example/";
        }
        // Any other name fails here; a null name would already have thrown NullPointerException at
        // the switch.
        throw new IllegalStateException("Unknown environment = " + environment);
    }
}
