// Part of the plain stand-in for the Google Mobile Ads SDK (not served): every load ends without an ad.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    /** The SDK's error code for "no ad to show" (AdRequest.ERROR_CODE_NO_FILL). */
    private static final int ERROR_CODE_NO_FILL = 3;

    interface ListenerSource {
        AdListener getListener();
    }

    /**
     * Reports onAdFailedToLoad(no fill), on the main looper, to the listener set at that time.
     */
    static void report(final ListenerSource source) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = source.getListener();
            if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        });
    }

    private NoFill() {
    }
}
