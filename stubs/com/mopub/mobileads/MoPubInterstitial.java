/* Stand-in for MoPub (com.mopub.mobileads), an ad service that cannot be had here. */
package com.mopub.mobileads;

import android.app.Activity;

import standin.Ads;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Ads.load(adUnitId, () -> listener.onInterstitialLoaded(this), () -> listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL));
    }

    /**
     * Always returns true and shows, loaded or not, unlike MoPub, whose show returns false when no
     * ad is ready.
     */
    public boolean show() {
        Ads.showInterstitial(activity, () -> listener.onInterstitialDismissed(this));
        listener.onInterstitialShown(this);
        return true;
    }
}
