/* Stand-in for Facebook Audience Network (com.facebook.ads), an ad service that cannot be had here. */
package com.facebook.ads;

import android.content.Context;

import standin.Ads;

public class NativeAd implements Ad {
    private final String placementId;
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Ads.load(placementId, () -> listener.onAdLoaded(this), () -> listener.onError(this, new AdError(1001, "No fill")));
    }
}
