/* Stand-in for Facebook Audience Network (com.facebook.ads), an ad service that cannot be had here. */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50(50);

    final int height;

    AdSize(int height) {
        this.height = height;
    }
}
