package com.alriria.videoHD;

import android.webkit.WebView;

/**
 * One open tab of the browser.
 */
public interface TabInterface {
    WebView getWebView();
}
