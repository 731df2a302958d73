// Stand-in for com.appsflyer.AppsFlyerConversionListener (the old attribution SDK API, not served
// by any registry): the callbacks for install conversion and app-open attribution data.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
