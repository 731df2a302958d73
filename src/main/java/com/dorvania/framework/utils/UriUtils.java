package com.dorvania.framework.utils;

public class UriUtils
{
    private static final String SCHEME_HTTP = "http://";
    private static final String SCHEME_HTTPS = "https://";
    private static final String SCHEME_MAILTO = "mailto:";

    /**
     * Check if the given uri is a http or https address.
     *
     * @param uri to be checked.
     * @return true if uri starts with http or https scheme.
     */
    public static boolean isHttpUri (String uri)
    {
        return uri.startsWith (SCHEME_HTTP) || uri.startsWith (SCHEME_HTTPS);
    }

    /**
     * Check if the given uri is a mailto: address.
     *
     * @param uri to be checked.
     * @return true if uri starts with mailto: scheme.
     */
    public static boolean isMailToUri (String uri)
    {
        return uri.startsWith (SCHEME_MAILTO);
    }
}
