/*
 * Process-wide static registry of tabs that TabAdapter and the screens read. createTab appends a
 * WebViewer without selecting it. selectTab makes an index current and moves its view into the
 * given container. removeTab keeps currentTab pointing at a listed tab, or at null once the list
 * is empty.
 */
package com.alriria.videoHD;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.piwik.sdk.Tracker;
import org.piwik.sdk.extra.TrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The open tabs, each a WebViewer; currentTab is the one shown.
 */
public class Tabs {
    private static List<TabInterface> tabs = new ArrayList<>();

    public static TabInterface currentTab;

    public static TabInterface createTab(Activity activity, WebViewer.Progress progress, Tracker tracker) {
        TabInterface tab = new WebViewer(activity, progress);
        tabs.add(tab);
        TrackHelper.track().event("tab", "new").with(tracker);
        return tab;
    }

    public static void selectTab(int index, ViewGroup container) {
        currentTab = tabs.get(index);
        WebView webView = currentTab.getWebView();
        // A view can have only one parent, so it is detached from its old container before being
        // added.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        container.removeAllViews();
        container.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static TabInterface getTab(int index) {
        return tabs.get(index);
    }

    public static int getTabCount() {
        return tabs.size();
    }

    public static void removeTab(int index) {
        if (tabs.remove(index) == currentTab) {
            // Falls back to the tab before the removed one: removing index 2 of three selects the
            // new index 1, and removing index 0 selects the new first tab. The displayed container
            // is not changed here.
            currentTab = tabs.isEmpty() ? null : tabs.get(Math.max(0, index - 1));
        }
    }
}
