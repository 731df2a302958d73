// Stand-in for com.crashlytics.android.core.CrashlyticsCore (crash reporting SDK, not served by
// any registry): the core kit built by its Builder; the user details go nowhere.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    private CrashlyticsCore() {
    }

    public void setUserIdentifier(String identifier) {
    }

    public void setUserName(String name) {
    }

    public static class Builder {

        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
