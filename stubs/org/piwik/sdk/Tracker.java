/* Stand-in for Piwik (org.piwik.sdk), an analytics service: hits are kept here and sent nowhere. */
package org.piwik.sdk;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    public final TrackerConfig config;
    private final List<String> hits = new ArrayList<>();

    public Tracker(TrackerConfig config) {
        this.config = config;
    }

    /** Sets how often, in ms, hits would be sent; none are sent here. */
    public Tracker setDispatchInterval(long dispatchInterval) {
        return this;
    }

    public synchronized void track(String hit) {
        hits.add(hit);
    }

    public synchronized List<String> getHits() {
        return new ArrayList<>(hits);
    }
}
