/* Stand-in for Piwik (org.piwik.sdk), an analytics service: hits are kept here and sent nowhere. */
package org.piwik.sdk;

public class TrackerConfig {
    public final String apiUrl;
    public final int siteId;
    public final String trackerName;

    public TrackerConfig(String apiUrl, int siteId, String trackerName) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
        this.trackerName = trackerName;
    }
}
