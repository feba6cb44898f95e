/*
 * Sets up the app process: it initializes the Facebook SDK before the Piwik base class starts, and
 * supplies the tracker's configuration.
 */
package com.alriria.videoHD;

import com.facebook.FacebookSdk;

import org.piwik.sdk.TrackerConfig;
import org.piwik.sdk.extra.PiwikApplication;

public class Application extends PiwikApplication {
    @Override
    public void onCreate() {
        FacebookSdk.sdkInitialize(this);
        super.onCreate();
    }

    @Override
    public TrackerConfig onCreateTrackerConfig() {
        return new TrackerConfig("http://203.0.113.1/piwik.php", 9, "tracking");
    }
}
