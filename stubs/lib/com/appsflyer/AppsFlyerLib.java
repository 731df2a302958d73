// Stand-in for com.appsflyer.AppsFlyerLib (the old static attribution SDK API, not served by any
// registry): there is no attribution service, so tracking sends nothing and no conversion data
// ever arrives at a registered listener.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {

    public static void setAppsFlyerKey(String key) {
    }

    public static void sendTracking(Context context) {
    }

    public static void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
