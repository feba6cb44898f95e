/* Stand-in for Piwik (org.piwik.sdk), an analytics service: hits are kept here and sent nowhere. */
package org.piwik.sdk.extra;

import org.piwik.sdk.Tracker;

/** Builds hits: a screen view ("screen PATH TITLE"), an event ("event CATEGORY ACTION") or the app's install ("download"). */
public class TrackHelper {
    public static TrackHelper track() {
        return new TrackHelper();
    }

    public Hit screen(String path) {
        return new Hit("screen " + path);
    }

    public Hit event(String category, String action) {
        return new Hit("event " + category + " " + action);
    }

    /** The app's install hit. */
    public Hit download() {
        return new Hit("download");
    }

    public static class Hit {
        private String text;

        Hit(String text) {
            this.text = text;
        }

        public Hit title(String title) {
            text += " " + title;
            return this;
        }

        public void with(Tracker tracker) {
            tracker.track(text);
        }
    }
}
