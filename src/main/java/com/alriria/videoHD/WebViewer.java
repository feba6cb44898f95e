/*
 * WebView subclass that serves as one tab, with JavaScript turned on and both clients forwarding
 * page events to the Progress passed in. A page start shows progress and reports the new address.
 * Loading percentages from 0 to 100 update the progress, and a finished page hides it.
 */
package com.alriria.videoHD;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of one tab; it reports each page load to its Progress.
 */
public class WebViewer extends WebView implements TabInterface {

    public interface Progress {
        void setPageProgress(int progress);

        void showProgress();

        void hideProgress();

        void onUrlChange(String url);
    }

    public WebViewer(Context context, final Progress progress) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progress.showProgress();
                progress.onUrlChange(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.hideProgress();
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setPageProgress(newProgress);
            }
        });
    }

    @Override
    public WebView getWebView() {
        // Returns itself, so Tabs can place the tab straight into a layout.
        return this;
    }
}
