/* Stand-in for Facebook Audience Network (com.facebook.ads), an ad service that cannot be had here. */
package com.facebook.ads;

public interface Ad {
}
