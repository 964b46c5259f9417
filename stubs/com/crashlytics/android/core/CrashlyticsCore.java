// Stand-in for CrashlyticsCore (com.crashlytics.android.core), which is not served: a kit that reports nothing.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

    private CrashlyticsCore() {
    }

    public static class Builder {

        /**
         * isDisabled is ignored here; the library's builder uses it to turn crash reporting off.
         */
        public Builder disabled(boolean isDisabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
