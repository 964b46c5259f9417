/*
 * Creates Google Mobile Ads banners and interstitials from ad unit ids held in string resources,
 * and places banners into container views. Each factory starts loading at once, and banners come
 * back with GONE visibility. A banner is later passed to attachBanner, which takes it out of any
 * earlier parent first. Showing banners and building the home banner both depend on
 * BuildFlags.premiumEnabled.
 */
package com.studio.callrecorder.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.utils.AppLogger;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.BuildFlags;

public class AdUtils {

    /**
     * Every ad load in this class builds its request here.
     */
    public static AdRequest createAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    /**
     * Exceptions are logged, not thrown.
     */
    public static void attachBanner(ViewGroup vgBanner, AdView bannerAdView) {
        try {
            if (bannerAdView != null && BuildFlags.premiumEnabled) {
                if (bannerAdView.getParent() != null) {
                    // Re-attaching to the same container does nothing; otherwise the old parent is
                    // emptied of all its children, since a view that still has a parent cannot be
                    // added to another ViewGroup.
                    if (bannerAdView.getParent() == vgBanner) return;

                    ((ViewGroup) bannerAdView.getParent()).removeAllViews();
                }

                vgBanner.setVisibility(View.VISIBLE);
                vgBanner.removeAllViews();
                vgBanner.addView(bannerAdView);
            } else {
                // A null banner or a disabled flag hides the whole container instead.
                vgBanner.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    public static InterstitialAd createInterstitial(Context context, AdListener adListener) {
        String adUnitId = context.getString(R.string.interstitial_full_screen);

        InterstitialAd interstitial = new InterstitialAd(context.getApplicationContext());
        interstitial.setAdUnitId(adUnitId);

        interstitial.loadAd(createAdRequest(context));
        interstitial.setAdListener(adListener);
        return interstitial;
    }

    public static AdView createHomeBanner(Context context, AdListener adListener) {
        // Returns null without a context or with the flag off, so callers must cope with no
        // banner.
        if (context == null || !BuildFlags.premiumEnabled) return null;

        String adUnitId = context.getString(R.string.banner_home);

        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);

        adView.loadAd(createAdRequest(context));
        adView.setAdListener(adListener);
        adView.setVisibility(View.GONE);

        return adView;
    }

    public static AdView createExitBanner(Context context, AdListener adListener) {
        String adUnitId = context.getString(R.string.banner_exit_dialog);
        return createBanner(context.getApplicationContext(), adUnitId, adListener);
    }

    public static AdView createEmptyPageBanner(Context context, AdListener adListener) {
        String adUnitId = context.getString(R.string.banner_empty_page);
        return createBanner(context.getApplicationContext(), adUnitId, adListener);
    }

    /**
     * Medium-rectangle banner for any unit id, with no flag or null-context check; a null listener
     * leaves the view's default listener in place.
     */
    public static AdView createBanner(Context context, String unitId, AdListener adListener) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(unitId);

        adView.loadAd(createAdRequest(context));
        if (adListener != null) adView.setAdListener(adListener);
        adView.setVisibility(View.GONE);

        return adView;
    }
}
