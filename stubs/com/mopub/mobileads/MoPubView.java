/* Stand-in for MoPub (com.mopub.mobileads), an ad service that cannot be had here. */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import standin.Ads;

/** A banner: a placeholder showing "Ad". */
public class MoPubView extends TextView {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
        Ads.view(this, 50, 0xFF1565C0, Color.WHITE);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Any non-empty id loads and others fail with NO_FILL, with no request, unlike MoPub, which
     * fetches ads.
     */
    public void loadAd() {
        Ads.load(adUnitId, () -> listener.onBannerLoaded(this), () -> listener.onBannerFailed(this, MoPubErrorCode.NO_FILL));
    }
}
