/* Stand-in for Facebook Audience Network (com.facebook.ads), an ad service that cannot be had here. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import standin.Ads;

/** A banner: a placeholder showing "Ad". */
public class AdView extends TextView implements Ad {
    private final String placementId;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        Ads.view(this, adSize.height, 0xFFFFC107, Color.BLACK);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Ads.load(placementId, () -> listener.onAdLoaded(this), () -> listener.onError(this, new AdError(1001, "No fill")));
    }
}
