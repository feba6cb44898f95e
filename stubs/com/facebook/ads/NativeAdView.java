/* Stand-in for Facebook Audience Network (com.facebook.ads), an ad service that cannot be had here. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import standin.Ads;

public class NativeAdView {
    public enum Type {
        HEIGHT_300
    }

    /** The rendered native ad: a placeholder showing "Ad", 300 dp high. */
    public static View render(Context context, NativeAd nativeAd, Type type) {
        return Ads.view(new TextView(context), 300, 0xFFFFE082, Color.BLACK);
    }
}
