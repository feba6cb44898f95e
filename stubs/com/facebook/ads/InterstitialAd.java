/* Stand-in for Facebook Audience Network (com.facebook.ads), an ad service that cannot be had here. */
package com.facebook.ads;

import android.content.Context;

import standin.Ads;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Ads.load(placementId, () -> listener.onAdLoaded(this), () -> listener.onError(this, new AdError(1001, "No fill")));
    }

    /**
     * Always true, even unloaded, unlike Audience Network, whose show returns false before a load.
     */
    public boolean show() {
        Ads.showInterstitial(context, () -> listener.onInterstitialDismissed(this));
        listener.onInterstitialDisplayed(this);
        return true;
    }
}
