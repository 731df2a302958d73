package com.dorvania.app.debug;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.app.analytics.AnalyticsContract;
import com.dorvania.app.utils.Logger;

/**
 * Debug-only helpers. A build without debug features returns null from both.
 */
public interface DebugUtils {
    @Nullable
    AnalyticsContract getLoggingAnalytics(@NonNull Logger logger);

    @Nullable
    Intent getQaDebugActivityIntent(@NonNull Context context);
}
