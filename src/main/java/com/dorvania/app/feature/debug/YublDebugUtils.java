/*
 * Provides a single enum-constant implementation of DebugUtils in which both the logging analytics
 * lookup and the QA debug activity intent lookup return null, whatever logger or context is passed
 * in.
 */
package com.dorvania.app.feature.debug;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.dorvania.app.analytics.AnalyticsContract;
import com.dorvania.app.debug.DebugUtils;
import com.dorvania.app.utils.Logger;

public enum YublDebugUtils implements DebugUtils {

    INSTANCE;

    @Override
    public AnalyticsContract getLoggingAnalytics(@NonNull Logger logger) {
        return null;
    }

    @Override
    public Intent getQaDebugActivityIntent(@NonNull Context context) {
        return null;
    }
}
