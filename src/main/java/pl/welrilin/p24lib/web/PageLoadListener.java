/*
 * Callback that BaseWebViewClient calls after each finished page, with the WebView that loaded it.
 */
package pl.welrilin.p24lib.web;

import android.webkit.WebView;

public interface PageLoadListener {
    void onPageLoaded(WebView view);
}
