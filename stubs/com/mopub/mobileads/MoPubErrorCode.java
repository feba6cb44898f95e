/* Stand-in for MoPub (com.mopub.mobileads), an ad service that cannot be had here. */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
