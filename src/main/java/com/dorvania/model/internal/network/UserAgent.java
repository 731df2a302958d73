package com.dorvania.model.internal.network;

import java.text.MessageFormat;

/**
 * Formatted Yubl User Agent.
 */
public class UserAgent {
    /**
     * User Agent Product string constant
     */
    public static final String YUBL = "Yubl";

    private final String appVersion;
    private final String os;
    private final String osVersion;
    private final String manufacturer;
    private final String model;
    private final String locale;
    /**
     * This is a MessageFormat pattern, so single quotes in it act as escapes.
     */
    private final String format;

    /**
     * Creates a new Specified User Agent.
     *
     * @param appVersion Application Version
     * @param os OS, typically "Android"
     * @param osVersion OS Version e.g. 4.3
     * @param manufacturer Manufacturer e.g. Samsung
     * @param model Model e.g. SM-N9005
     * @param locale Locale e.g. en-GB
     * @param format MessageFormat pattern; arguments are product, app version, os, os version,
     *               manufacturer, model and locale
     */
    public UserAgent(String appVersion,
                     String os,
                     String osVersion,
                     String manufacturer,
                     String model,
                     String locale,
                     String format) {
        this.appVersion = appVersion;
        this.os = os;
        this.osVersion = osVersion;
        this.manufacturer = manufacturer;
        this.model = model;
        this.locale = locale;
        this.format = format;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getOS() {
        return os;
    }

    public String getOSVersion() {
        return osVersion;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * The arguments are {0} "Yubl", {1} app version, {2} os, {3} os version, {4} manufacturer, {5}
     * model and {6} locale. For example, "{0}/{1} ({2} {3})" gives "Yubl/2.0 (Android 4.3)".
     */
    public String format() {
        return MessageFormat.format(format, YUBL, appVersion, os, osVersion, manufacturer, model, locale);
    }
}
