package pl.welrilin.p24lib.web;

import android.webkit.WebView;

import pl.welrilin.p24lib.support.WebViewHelper;

/**
 * Śledzi dotyk WebView, aby pola formularzy strony dostawały fokus.
 */
public class WebViewTracker {

    public static void start(WebView webView) {
        // All configuration is delegated to WebViewHelper.
        WebViewHelper.configureWebView(webView);
    }
}
