/* Stand-in for Piwik (org.piwik.sdk), an analytics service: hits are kept here and sent nowhere. */
package org.piwik.sdk.extra;

import android.app.Application;

import org.piwik.sdk.Tracker;
import org.piwik.sdk.TrackerConfig;

public abstract class PiwikApplication extends Application {
    private Tracker tracker;

    public abstract TrackerConfig onCreateTrackerConfig();

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker(onCreateTrackerConfig());
        }
        return tracker;
    }
}
