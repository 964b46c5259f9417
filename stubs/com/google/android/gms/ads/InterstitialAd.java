// Stand-in for the Google Mobile Ads SDK's InterstitialAd (not served): loads never fill, so it is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Never fills: the listener gets onAdFailedToLoad(3) on the main looper.
     */
    public void loadAd(AdRequest adRequest) {
        // Always reports no fill, unlike the SDK, which requests an ad.
        NoFill.report(() -> adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Nothing is ever loaded, so there is nothing to show.
     */
    public void show() {
    }
}
