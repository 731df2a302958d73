// Stand-in for com.crashlytics.android.Crashlytics (crash reporting SDK, not served by any
// registry): the kit handed to Fabric.with; logged exceptions go to the log instead of a service.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = Crashlytics.class.getSimpleName();

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }

    public static class Builder {

        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
